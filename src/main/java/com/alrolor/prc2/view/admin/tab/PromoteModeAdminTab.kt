/*
 * Shows and edits three promote-mode settings: patrol spot count, wait time at each spot and video
 * count. PromoteModeAdminTab copies the current values from PromoteModeManager into an
 * AdminTabView.PromoteMode whose callbacks write a new value back and refresh the tab.
 * PromoteModeAdminTabScreen renders that view as label and slider pairs in a lazy column. Each
 * slider changes a local state on every move, which redraws its label, and passes the value to the
 * view's callback only when the drag ends. VerticalLines draws guide lines behind the patrol count
 * slider.
 */
package com.alrolor.prc2.view.admin.tab

import com.alrolor.prc2.data.mode.PromoteModeManager
import com.alrolor.prc2.view.admin.AdminManager
import com.alrolor.prc2.view.admin.AdminTab
import com.alrolor.prc2.view.admin.AdminTabView
import androidx.compose.foundation.Canvas
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.material3.Slider
import androidx.compose.material3.SliderColors
import androidx.compose.material3.SliderDefaults
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalDensity
import androidx.compose.ui.text.rememberTextMeasurer
import androidx.compose.ui.unit.dp
import kotlin.math.roundToInt
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.MutableIntState
import androidx.compose.ui.text.SpanStyle
import androidx.compose.ui.text.buildAnnotatedString
import androidx.compose.ui.text.withStyle
import com.alrolor.prc2.view.admin.AdminText
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.padding
import androidx.compose.ui.Alignment
import com.alrolor.prc2.view.admin.AdminSmallText

/**
 * Each callback stores the new value in PromoteModeManager before calling updateAdminTabView, so
 * the stored value is already in place when the refresh runs.
 */
class PromoteModeAdminTab(adminManager: AdminManager) : AdminTab(adminManager) {
    override val name: String = "홍보모드"

    /**
     * Reads the three values at call time, so the view holds Int copies rather than live links to
     * PromoteModeManager.
     */
    override fun getAdminTabView(): AdminTabView = AdminTabView.PromoteMode(
            patrolCount = PromoteModeManager.patrolCount,
            onPatrolCount = {
                PromoteModeManager.patrolCount = it
                updateAdminTabView()
            },
            patrolStaySec = PromoteModeManager.patrolStaySec,
            onPatrolStaySec = {
                PromoteModeManager.patrolStaySec = it
                updateAdminTabView()
            },
            videoCount = PromoteModeManager.videoCount,
            onVideoCount = {
                PromoteModeManager.videoCount = it
                updateAdminTabView()
            }
    )

}

/**
 * Draws count full-height white lines across the box: the first and last are inset 10 dp from the
 * left and right edges, and the rest are evenly spaced between them.
 */
@Composable
fun VerticalLines(count: Int) {
    Box(modifier = Modifier.fillMaxSize()) {
        val textMeasurer = rememberTextMeasurer()

        // Converted with the current density so the inset stays 10 dp on any screen.
        val drawPadding = with(LocalDensity.current) { 10.dp.toPx() }

        // Canvas to draw lines
        Canvas(modifier = Modifier.fillMaxSize()) {
            // Y-coordinates for the start and end of the lines
            val yStart = 0f
            val yEnd = size.height

            val drawingWidth = size.width - 2 * drawPadding
            // Example: a width of 300 px, padding of 30 px and count of 8 give drawingWidth 240
            // and spacing 240 / 7 ≈ 34.3, so the lines fall at 30, 64.3, … 270.
            val lineSpacing = drawingWidth / (count - 1)

            // Drawing "count" number of vertical lines
            for (i in 0 until count) {
                val xPos = i * lineSpacing + drawPadding
                drawLine(
                    color = Color.White,
                    start = Offset(xPos, yStart),
                    end = Offset(xPos, yEnd)
                )
            }
        }
    }
}

// Slider colors with hidden tick marks
@Composable
private fun customSliderColors(): SliderColors = SliderDefaults.colors(
    activeTickColor = Color.Transparent,
    inactiveTickColor = Color.Transparent
)

/**
 * The three states are remembered without keys, so they are seeded from adminTabView once; a later
 * adminTabView with other values does not reset them while this screen stays composed.
 */
@Composable
fun PromoteModeAdminTabScreen(adminTabView: AdminTabView.PromoteMode) {
    val patrolCount = remember { mutableIntStateOf(adminTabView.patrolCount) }
    val patrolStaySec = remember { mutableIntStateOf(adminTabView.patrolStaySec) }
    val videoCount = remember { mutableIntStateOf(adminTabView.videoCount) }

    LazyColumn(contentPadding = PaddingValues(horizontal = 30.dp, vertical = 10.dp)) {
        item {
            PatrolCountTitle(patrolCount)
        }
        item {
            PatrolCountSlider(patrolCount, adminTabView)
        }
        item {
            StaySecTitle(patrolStaySec)
        }
        // With steps = 28 the range 1..30 has 30 snap positions, one for each whole second.
        item {
            // Each value change rounds to a whole second, 1..30, and stores it in the local state,
            // which also redraws the label above; the value is reported once dragging ends.
            Slider(
                value = patrolStaySec.intValue.toFloat(),
                onValueChange = { patrolStaySec.intValue = it.roundToInt() },
                valueRange = 1f..30f,
                steps = 28,
                onValueChangeFinished = { adminTabView.onPatrolStaySec(patrolStaySec.intValue) },
                colors = customSliderColors()
            )
        }
        item {
            Text(text = "Video count: ${videoCount.intValue}")
        }
        item {
            VideoCountSlider(videoCount, adminTabView)
        }
    }
}

/**
 * Lazy-list item content. Reading intValue during composition redraws the
 * highlighted number whenever the state changes, including live while the slider drags.
 */
@Composable
fun LazyItemScope.PatrolCountTitle(patrolCount: MutableIntState) {
        AdminText(
            text = buildAnnotatedString {
                append("순찰 스팟 갯수: ")
                withStyle(style = SpanStyle(color = AdminManager.highlightTextColor)) {
                    append(patrolCount.intValue.toString())
                }
                append(" 개")
            }
        )
}

/**
 * The range is min..min + width * widthUnit = 2..9, and steps = 7 / 1 - 1 = 6 inner stops, so the
 * slider snaps to 8 whole values, matching the 8 lines drawn behind it. The end labels show 2 and
 * 9.
 */
@Composable
fun LazyItemScope.PatrolCountSlider(patrolCount: MutableIntState, adminTabView: AdminTabView.PromoteMode) {
        Box(contentAlignment = Alignment.Center) {

            val min = 2
            val width = 7
            val widthUnit = 1

            VerticalLines(8)

            Slider(
                value = patrolCount.intValue.toFloat(),
                onValueChange = {
                    patrolCount.intValue = it.roundToInt()
                },
                modifier = Modifier.fillMaxSize(),
                valueRange = min.toFloat()..(min + width * widthUnit).toFloat(),
                steps = ((width / widthUnit) - 1),
                // The new count is reported only once dragging ends
                onValueChangeFinished = {
                    adminTabView.onPatrolCount(patrolCount.intValue)
                }
            )

            // The end labels sit along the bottom edge, pushed to the two sides by SpaceBetween.
            Row(
                modifier = Modifier.fillMaxSize().align(Alignment.BottomStart).padding(10.dp),
                horizontalArrangement = Arrangement.SpaceBetween,
                verticalAlignment = Alignment.Top
            ) {
                AdminSmallText(min.toString())
                AdminSmallText((min + width).toString())
            }
        }
}

/**
 * Reading intValue here makes the seconds figure follow the slider live.
 */
@Composable
fun LazyItemScope.StaySecTitle(patrolStaySec: MutableIntState) {
        AdminText(
            text = buildAnnotatedString {
                append("스팟 도착시 대기 시간: ")
                withStyle(style = SpanStyle(color = AdminManager.highlightTextColor)) {
                    append(patrolStaySec.intValue.toString())
                }
                append(" 초")
            }
        )
}

/**
 * videoCount changes live while dragging, but adminTabView.onVideoCount is called only once,
 * when the drag ends.
 */
@Composable
internal fun LazyItemScope.VideoCountSlider(
    videoCount: MutableIntState,
    adminTabView: AdminTabView.PromoteMode,
) {
    // Values run 1..9: steps = 8 / 1 - 1 = 7 gives 9 positions on 0..1, 1/8 apart. Example: a
    // count of 4 sits at (4 - 1) / 8 = 0.375, and 0.375 maps back to 0.375 * 8 + 1 = 4.
    val minCount = 1
    val countRange = 8
    val countStep = 1

    // The change lambda is remembered with videoCount and the two constants as keys, so the same
    // instance is reused across recompositions.
    Box {
        // Slider position 0..1 maps to minCount..minCount + countRange
        Slider(
            value = (videoCount.intValue - minCount).toFloat() / countRange,
            onValueChange = remember(videoCount, countRange, minCount) {
                { value: Float ->
                    videoCount.intValue = (value * countRange).roundToInt() + minCount
                }
            },
            steps = countRange / countStep - 1,
            onValueChangeFinished = {
                adminTabView.onVideoCount(videoCount.intValue)
            },
        )
        // Labels the two ends, 1 and 9, along the bottom edge.
        Row(
            modifier = Modifier.fillMaxSize().align(Alignment.BottomStart),
            horizontalArrangement = Arrangement.SpaceBetween,
        ) {
            AdminSmallText(minCount.toString())
            AdminSmallText((minCount + countRange).toString())
        }
    }
}

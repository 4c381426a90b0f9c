package com.alrolor.prc2.view.admin.tab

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
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalDensity
import androidx.compose.ui.text.rememberTextMeasurer
import androidx.compose.ui.unit.dp
import com.alrolor.prc2.view.admin.AdminTabView
import kotlin.math.roundToInt

@Composable
fun VerticalLines(count: Int) {
    Box(modifier = Modifier.fillMaxSize()) {
        val textMeasurer = rememberTextMeasurer()

        // Padding is converted to pixels outside the Canvas so the first and last lines sit 10 dp
        // in from each edge.
        val drawPadding = with(LocalDensity.current) { 10.dp.toPx() }

        // Canvas to draw lines
        Canvas(modifier = Modifier.fillMaxSize()) {
            // Y-coordinates for the start and end of the lines
            val yStart = 0f
            val yEnd = size.height

            val drawingWidth = size.width - 2 * drawPadding
            // Needs count of at least 2: one line divides by zero, so spacing is not finite.
            // Example: width 220 px and padding 10 px give 200 px; count 5 gives 50 px spacing and
            // lines at x = 10, 60, 110, 160, 210.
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

@Composable
fun PromoteModeAdminTabScreen(adminTabView: AdminTabView.PromoteMode) {
    // Seeded from adminTabView only on first composition; later changes to adminTabView do not
    // reach these states.
    var patrolCount by remember { mutableIntStateOf(adminTabView.patrolCount) }
    var patrolStaySec by remember { mutableIntStateOf(adminTabView.patrolStaySec) }
    var videoCount by remember { mutableIntStateOf(adminTabView.videoCount) }

    LazyColumn(contentPadding = PaddingValues(horizontal = 30.dp, vertical = 10.dp)) {
        item {
            Text(text = "Patrol count: $patrolCount")
        }
        item {
            // Each value change rounds to a whole number and stores it in the local state, which
            // also redraws the label above.
            Slider(
                value = patrolCount.toFloat(),
                onValueChange = {
                    patrolCount = it.roundToInt()
                    adminTabView.patrolCount = patrolCount
                },
                colors = customSliderColors()
            )
        }
        item {
            Text(text = "Patrol stay: $patrolStaySec s")
        }
        item {
            Slider(
                value = patrolStaySec.toFloat(),
                onValueChange = { patrolStaySec = it.roundToInt() },
                colors = customSliderColors()
            )
        }
        item {
            Text(text = "Video count: $videoCount")
        }
        item {
            Slider(
                value = videoCount.toFloat(),
                onValueChange = {
                    videoCount = it.roundToInt()
                    adminTabView.videoCount = videoCount
                },
                colors = customSliderColors()
            )
        }
    }
}

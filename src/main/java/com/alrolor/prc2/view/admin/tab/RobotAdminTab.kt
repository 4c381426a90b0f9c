/*
 * Shows and edits the robot's navigation linear speed, angular speed and timeout, and lists the
 * robot's places. RobotAdminTab copies the settings from SetupManager.Robot, the place names from
 * RobotManager and two places the app uses into an AdminTabView.Robot; its callbacks write back
 * and refresh the tab. RobotAdminTabScreen seeds local states from that view once and lays out
 * label and slider pairs, followed by the place lists between dividers. Each slider works on a
 * 0..1 fraction that is mapped to its setting's range. It updates the local state as it moves and
 * reports the value only when the drag ends.
 */
package com.alrolor.prc2.view.admin.tab

import com.alrolor.prc2.data.RobotManager
import com.alrolor.prc2.data.SetupManager
import com.alrolor.prc2.data.mode.DentalModeManager
import com.alrolor.prc2.view.admin.AdminManager
import com.alrolor.prc2.view.admin.AdminTab
import com.alrolor.prc2.view.admin.AdminTabView
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.runtime.Composable
import androidx.compose.runtime.mutableFloatStateOf
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.text.SpanStyle
import androidx.compose.ui.text.buildAnnotatedString
import androidx.compose.ui.text.withStyle
import androidx.compose.ui.unit.dp
import com.alrolor.prc2.view.admin.AdminText
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material3.Slider
import androidx.compose.runtime.MutableFloatState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import com.alrolor.prc2.view.admin.AdminSmallText
import kotlin.math.roundToInt
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.HorizontalDivider
import androidx.compose.ui.graphics.Color
import androidx.compose.runtime.MutableIntState

class RobotAdminTab(adminManager: AdminManager) : AdminTab(adminManager) {
    override val name: String = "로봇"

    /**
     * Place names follow the order that RobotManager.getPlaceList returns; an empty list gives an
     * empty poiArray.
     */
    override fun getAdminTabView(): AdminTabView {
        val poiList = ArrayList<String>()
        for (place in RobotManager.getPlaceList()) {
            poiList.add(place.name)
        }

        // usedPoiArray always has two entries: SetupManager.Open.Move.initPosPoi first and
        // DentalModeManager.Guide.callPosPoi second.
        return AdminTabView.Robot(
                linearSpeed = SetupManager.Robot.startNavigationLinearSpeed,
                onLinearSpeed = { onLinearSpeed(it) },
                angularSpeed = SetupManager.Robot.startNavigationAngularSpeed,
                onAngularSpeed = { onAngularSpeed(it) },
                timeout = SetupManager.Robot.startNavigationTimeoutSec,
                onTimeout = { onTimeoutSec(it) },
                poiArray = poiList.toTypedArray(),
                usedPoiArray = arrayOf(SetupManager.Open.Move.initPosPoi, DentalModeManager.Guide.callPosPoi)
        )
    }

    /**
     * Stores the value first, then refreshes, so the new speed is already in SetupManager when
     * updateAdminTabView runs; the other two handlers follow the same order.
     */
    private fun onLinearSpeed(linearSpeed: Float) {
        SetupManager.Robot.startNavigationLinearSpeed = linearSpeed
        updateAdminTabView()
    }

    private fun onAngularSpeed(angularSpeed: Float) {
        SetupManager.Robot.startNavigationAngularSpeed = angularSpeed
        updateAdminTabView()
    }

    private fun onTimeoutSec(timeoutSec: Int) {
        SetupManager.Robot.startNavigationTimeoutSec = timeoutSec
        updateAdminTabView()
    }
}

/**
 * The states are remembered without keys, so a later adminTabView does not reset them while the
 * screen stays composed.
 */
@Composable
fun RobotAdminTabScreen(adminTabView: AdminTabView.Robot) {
    val linearSpeed = remember { mutableFloatStateOf(adminTabView.linearSpeed) }
    val angularSpeed = remember { mutableFloatStateOf(adminTabView.angularSpeed) }
    val timeout = remember { mutableIntStateOf(adminTabView.timeout) }

    LazyColumn(
        contentPadding = PaddingValues(horizontal = 30.dp, vertical = 10.dp)
    ) {
        item {
            AdminText(
                text = buildAnnotatedString {
                    append("이동 직선 속도: ")
                    withStyle(style = SpanStyle(color = AdminManager.highlightTextColor)) {
                        // Two decimals hide the float noise of the slider mapping, so 0.70000005
                        // shows as 0.70.
                        append("%.2f".format(linearSpeed.floatValue))
                    }
                    append(" m/s")
                    withStyle(style = SpanStyle(color = AdminManager.warningTextColor)) {
                        append("   (경고) 속도가 너무 높으면 위험할 수 있습니다.")
                    }
                }
            )
        }
        item {
            LinearSpeedSlider(linearSpeed, adminTabView)
        }
        item {
            AngularSpeedLabel(angularSpeed)
        }
        item {
            AngularSpeedSlider(angularSpeed, adminTabView)
        }
        item {
            TimeoutLabel(timeout)
        }
        item {
            TimeoutSlider(timeout, adminTabView)
        }
        item {
            DividerItem()
        }
        item {
            RobotAdminTabSection(adminTabView)
        }
        item {
            DividerItem()
        }
        item {
            RobotAdminTabFooter(adminTabView = adminTabView)
        }
    }
}

/**
 * The range is 0.1..1.1 m/s: steps = 10 - 1 = 9 gives 11 positions 0.1 apart. Example: fraction
 * 0.6 maps to 1.0 * 0.6 + 0.1 ≈ 0.7, and 0.7 maps back to (0.7 - 0.1) / 1.0 = 0.6.
 */
@Composable
fun LazyItemScope.LinearSpeedSlider(linearSpeed: MutableFloatState, robot: AdminTabView.Robot) {
    val min = 0.1f
    val width = 1.0f
    val widthUnit = 0.1f
    // The slider works on 0..1; values are mapped back to min..min + width
    val value = (linearSpeed.floatValue - min) / width
    // roundToInt keeps the count at 10 even if the float quotient 1.0 / 0.1 lands a hair off 10.
    val steps = (width / widthUnit).roundToInt() - 1
    // Keyed on the state and the constants, so the same lambda is reused across recompositions.
    val onValueChange: (Float) -> Unit = remember(linearSpeed, width, min) {
        { linearSpeed.floatValue = width * it + min }
    }
    Box(contentAlignment = Alignment.TopStart) {
        // The stored value is not rounded, so the callback receives whatever float the mapping
        // produced.
        Slider(value = value, onValueChange = onValueChange, steps = steps, onValueChangeFinished = { robot.onLinearSpeed(linearSpeed.floatValue) })
        Row(modifier = Modifier.fillMaxSize().align(Alignment.BottomStart), horizontalArrangement = Arrangement.SpaceBetween, verticalAlignment = Alignment.Top) {
            AdminSmallText("%.1f".format(min))
            AdminSmallText("%.1f".format(min + width))
        }
    }
}

@Composable
fun LazyItemScope.AngularSpeedLabel(angularSpeed: MutableFloatState) {
    AdminText(buildAnnotatedString {
        append("이동 회전 속도: ")
        withStyle(SpanStyle(color = AdminManager.highlightTextColor)) {
            append("%.2f".format(angularSpeed.floatValue))
        }
        append(" rad/s")
    })
}

/**
 * Uses the same mapping as LinearSpeedSlider over 0.1..3.1 rad/s: steps = 30 - 1 = 29 gives 31
 * positions 0.1 apart. For example, fraction 0.5 maps to 3.0 * 0.5 + 0.1 = 1.6.
 */
@Composable
internal fun LazyItemScope.AngularSpeedSlider(
    angularSpeed: MutableFloatState,
    adminTabView: AdminTabView.Robot
) {
    val min = 0.1f
    val width = 3.0f
    val widthUnit = 0.1f
    Box(
        contentAlignment = Alignment.TopStart
    ) {
        // The slider works on a 0..1 fraction of the range [min, min + width]
        Slider(
            value = (angularSpeed.floatValue - min) / width,
            onValueChange = remember(angularSpeed, width, min) {
                { angularSpeed.floatValue = width * it + min }
            },
            steps = (width / widthUnit).roundToInt() - 1,
            onValueChangeFinished = { adminTabView.onAngularSpeed(angularSpeed.floatValue) }
        )
        // The end labels read 0.1 and 3.1.
        Row(
            horizontalArrangement = Arrangement.SpaceBetween,
            verticalAlignment = Alignment.Top,
            modifier = Modifier
                .fillMaxSize()
                .align(Alignment.BottomStart)
        ) {
            AdminSmallText("%.1f".format(min))
            AdminSmallText("%.1f".format(min + width))
        }
    }
}

@Composable
internal fun LazyItemScope.TimeoutLabel(
    timeout: MutableIntState
) {
    AdminText(
        buildAnnotatedString {
            append("회피 타임 아웃: ")
            withStyle(
                style = SpanStyle(
                    color = AdminManager.highlightTextColor
                )
            ) {
                append(timeout.intValue.toString())
            }
            append(" sec")
        }
    )
}

/**
 * Change callback for TimeoutSlider, written as a class. It maps a 0..1 fraction to whole seconds;
 * for example, with width 110 and min 10, fraction 3/11 gives round(30.0) + 10 = 40.
 */
internal class RobotAdminTabTimeoutChange(
    private val width: Int,
    private val min: Int,
    private val timeout: MutableIntState
) : (Float) -> Unit {

    override fun invoke(it: Float) {
        timeout.intValue = (width * it).roundToInt() + min
    }

}

/**
 * Reads timeout when invoked, so it reports the value the drag ended on, not the value at
 * construction.
 */
internal class RobotAdminTabTimeoutFinished(
    private val robot: AdminTabView.Robot,
    private val timeout: MutableIntState
) : () -> Unit {

    override fun invoke() {
        robot.onTimeout(timeout.intValue)
    }

}

@Composable
internal fun LazyItemScope.TimeoutSlider(
    timeout: MutableIntState,
    adminTabView: AdminTabView.Robot
) {
    val min = 10
    val width = 110
    // 110 / 10 - 1 = 10 inner stops, so the slider snaps to 12 values 10 seconds apart, 10..120.
    val widthUnit = 10
    // toFloat keeps the division from being integer division; for example, 40 seconds gives (40 -
    // 10) / 110 ≈ 0.27 instead of 0.
    Box(contentAlignment = Alignment.TopStart) {
        // The slider works on a 0..1 fraction of the range [min, min + width]
        Slider(
            value = (timeout.intValue - min) / width.toFloat(),
            onValueChange = remember(timeout, width, min) {
                // Remembered with keys, so one change callback instance is kept across
                // recompositions.
                RobotAdminTabTimeoutChange(width, min, timeout)
            },
            steps = width / widthUnit - 1,
            onValueChangeFinished = RobotAdminTabTimeoutFinished(adminTabView, timeout)
        )
        // The end labels read 10 and 120.
        Row(
            modifier = Modifier.fillMaxSize().align(Alignment.BottomStart),
            horizontalArrangement = Arrangement.SpaceBetween,
            verticalAlignment = Alignment.Top
        ) {
            AdminSmallText(min.toString())
            AdminSmallText((min + width).toString())
        }
    }
}

/**
 * A gray rule with 10 dp of space above and below, placed before and after the list of all places.
 */
@Composable
internal fun LazyItemScope.DividerItem() {
    HorizontalDivider(modifier = Modifier.padding(vertical = 10.dp), color = Color.Gray)
}

/**
 * Names are joined with ", " in array order; an empty array leaves just the label.
 */
@Composable
internal fun LazyItemScope.RobotAdminTabSection(adminTabView: AdminTabView.Robot) {
    // Every place on the robot's map, as the robot reports them
    AdminText("전체 장소: " + adminTabView.poiArray.joinToString(", "))
}

/**
 * The label shows the two entries in the order getAdminTabView stored them.
 */
@Composable
internal fun LazyItemScope.RobotAdminTabFooter(adminTabView: AdminTabView.Robot) {
    // The places the app itself moves to (start position, call place)
    AdminText("사용 장소: " + adminTabView.usedPoiArray.joinToString(", "))
}

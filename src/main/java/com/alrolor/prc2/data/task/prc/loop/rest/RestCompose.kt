/*
 * Draws two parts of the rest screen: a battery gauge and a one-line status text about whether
 * operation is open. The gauge combines a level bar, an optional charging icon and a percentage
 * label. The status text is an AnnotatedString that shows the reason for closing, with the key
 * numbers in yellow. Both composables hold no state and redraw only from their parameters.
 * Placement uses absolute layout coordinates passed to lp and PrcFitText.
 */
package com.alrolor.prc2.data.task.prc.loop.rest

import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.wrapContentSize
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.LinearProgressIndicator
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.draw.scale
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.AnnotatedString
import androidx.compose.ui.text.SpanStyle
import androidx.compose.ui.text.withStyle
import androidx.compose.ui.unit.dp

import com.alrolor.prc2.R
import com.alrolor.prc2.data.operation.OperationCheckerManager
import com.alrolor.prc2.data.operation.ScheduleChecker
import com.alrolor.prc2.data.operation.SystemChecker
import com.alrolor.prc2.data.task.PrcFitText
import com.alrolor.prc2.data.task.PrcImage
import com.alrolor.prc2.data.task.PrcText
import com.alrolor.prc2.data.task.lp
import com.alrolor.prc2.data.task.lpToSp

@Composable
fun RestChargeBatteryLevel(
    batteryLevel: Int,
    isCharging: Boolean,
) {
    // All gauge parts are offset from this anchor. Sizes are written as far edge minus near edge,
    // so 103 - 16 gives a width of 87.
    val initX = 821
    val initY = 186

    // With this anchor, the outer box sits at (837, 194) and is 87 wide by 40 high.
    Box(
        modifier = Modifier.lp(initX + 16, initY + 8, 103 - 16, 42 - 2),
        contentAlignment = Alignment.TopStart,
    ) {
        // Mirrored horizontally so the bar fills from right to left
        Box(
            modifier = Modifier
                .fillMaxSize()
                .scale(-1f, 1f),
            contentAlignment = Alignment.Center
        ) {
            // Progress is the level divided by 100, so a level of 45 draws 0.45 of the bar. The
            // track is transparent, so only the filled part shows. The bar turns red below 20: a
            // level of 19 is red and 20 is white.
            LinearProgressIndicator(
                progress = batteryLevel / 100f,
                trackColor = Color.Transparent,
                modifier = Modifier
                    .fillMaxSize()
                    .clip(RoundedCornerShape(2.dp))
                    .align(Alignment.Center),
                color = if (batteryLevel >= 20) Color.White else Color.Red
            )
        }
    }

    // The charging icon is drawn only while charging, at x 872 to 891 over the gauge area.
    if (isCharging) {
        PrcImage(
            resId = R.drawable.scene_rest_charging,
            modifier = Modifier.lp(initX + 51, initY + 11, 70 - 51, 45 - 11),
        )
    }

    // The label uses the same red-below-20 rule as the bar, so the two always change color
    // together. It is placed at (958, 192) in a 138 by 43 box.
    PrcFitText(
        initX + 137,
        initY + 6,
        275 - 137,
        49 - 6,
        text = "$batteryLevel%",
        color = if (batteryLevel >= 20) Color.White else Color.Red,
        48
    )
}

/**
 * Builds the whole status string first, then shows it in one text block, so all spans share one
 * font size and position.
 */
@Composable
fun RestOperationCheckerStateView(operationCheckerState: OperationCheckerManager.State) {
    val text = AnnotatedString.Builder().apply {
        append(if (operationCheckerState.isOpen) "운영 중." else "휴식 중.")
        // A closed system state takes priority over the schedule. In that case only the
        // low-battery detail is added. Any other closed system state adds nothing after the
        // opening word.
        if (!operationCheckerState.systemState.isOpen) {
            when (val systemState = operationCheckerState.systemState) {
                is SystemChecker.State.LowBattery -> {
                    append("(배터리가 너무 낮습니다. ")
                    withStyle(
                        style = SpanStyle(Color.Yellow)
                    ) {
                        // The first value of the range is the level below which operation stops.
                        // The last value is the level the battery must reach again.
                        append(systemState.lowBatteryLevelRange.first.toString())
                    }
                    append(" 미만.  ")
                    withStyle(
                        style = SpanStyle(Color.Yellow)
                    ) {
                        append(systemState.lowBatteryLevelRange.last.toString())
                    }
                    append(" 까지 충전 필요)")
                }
            }
        } else {
            // When operation is open, only the opening word is shown and no schedule detail is
            // added.
            if (!operationCheckerState.isOpen) {
                when (val state = operationCheckerState.scheduleState) {
                    is ScheduleChecker.State.AlwaysClose -> {
                        append(" (항상 휴식)")
                    }

                    is ScheduleChecker.State.AlwaysOpen -> {
                        append(" (항상 운영)")
                    }

                    // Time ranges are counted in half-hour slots
                    is ScheduleChecker.State.Daily -> {
                        append(" (1일별 운영: ")
                        withStyle(
                            style = SpanStyle(Color.Yellow)
                        ) {
                            // Schedule times are half-hour slot indexes. Hours come from slot / 2
                            // and minutes from slot % 2 * 30, so slot 19 is shown as 09:30.
                            append("${String.format("%02d", state.dailyTimeRange.first / 2)}:${String.format("%02d", state.dailyTimeRange.first % 2 * 30)}")
                        }
                        append(" ~ ")
                        withStyle(
                            style = SpanStyle(Color.Yellow)
                        ) {
                            append("${String.format("%02d", state.dailyTimeRange.last / 2)}:${String.format("%02d", state.dailyTimeRange.last % 2 * 30)}")
                        }
                        append(")")
                    }

                    is ScheduleChecker.State.Weekly -> {
                        append(" (1주일별 운영: ")
                        withStyle(
                            style = SpanStyle(Color.Yellow)
                        ) {
                            // The weekday is shown as the number dayOfWeek + 1 followed by 요일, so
                            // 0 is shown as 1요일.
                            append("${state.dayOfWeek + 1}요일 ")
                        }
                        withStyle(
                            style = SpanStyle(Color.Yellow)
                        ) {
                            append("${String.format("%02d", state.dayOfWeekTimeData.timeRange.first / 2)}:${String.format("%02d", state.dayOfWeekTimeData.timeRange.first % 2 * 30)}")
                        }
                        append(" ~ ")
                        withStyle(
                            style = SpanStyle(Color.Yellow)
                        ) {
                            append("${String.format("%02d", state.dayOfWeekTimeData.timeRange.last / 2)}:${String.format("%02d", state.dayOfWeekTimeData.timeRange.last % 2 * 30)}")
                        }
                        append(")")
                    }

                    is ScheduleChecker.State.TenMinutely -> {
                        append(" (10분별 운영: ")
                        append("   운영 시간: ")
                        withStyle(
                            style = SpanStyle(Color.Yellow)
                        ) {
                            append(state.tenMinutelyTimeRange.first.toString())
                        }
                        append("분 ~ ")
                        withStyle(
                            style = SpanStyle(Color.Yellow)
                        ) {
                            append(state.tenMinutelyTimeRange.last.toString())
                        }
                        append("분  (10분 마다 ")
                        withStyle(
                            style = SpanStyle(Color.Yellow)
                        ) {
                            // The open span per ten-minute cycle is last minus first. For a range
                            // of 2 to 7 this shows 5.
                            append((state.tenMinutelyTimeRange.last - state.tenMinutelyTimeRange.first).toString())
                        }
                        append("분 운영))")
                    }
                }
            }
        }
    }.toAnnotatedString()
    // The text box is placed at (10, 1000) and is 1900 wide by 80 high. The text inside is
    // left-aligned and centered vertically.
    Box(
        Modifier.lp(10, 1000, 1800 + 100, 70 + 10),
        contentAlignment = Alignment.TopStart
    ) {
        PrcText(
            text = text,
            modifier = Modifier
                .fillMaxSize()
                .wrapContentSize(Alignment.CenterStart),
            color = Color.White,
            fontSize = 30.lpToSp()
        )
    }
}

/*
 * Admin tab and Compose screens for editing the schedule settings of
 * OperationCheckerManager.scheduleChecker. The tab class builds an AdminTabView.OperationSchedule
 * from the checker's current values. It wraps each setter in a callback that writes the value back
 * into the checker and then calls updateAdminTabView. The screens render the ranges or list they
 * are given and report each slider or switch change through their callback. The daily and weekly
 * screens work in half-hour slots 0..48. The ten-minute screen works in minute offsets 0..10.
 */
package com.alrolor.prc2.view.admin.tab

import com.alrolor.prc2.data.operation.OperationCheckerManager
import com.alrolor.prc2.view.admin.AdminManager
import com.alrolor.prc2.view.admin.AdminTab
import com.alrolor.prc2.view.admin.AdminTabView
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.LazyRow
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.RangeSlider
import androidx.compose.material3.Switch
import androidx.compose.material3.SwitchDefaults
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.SpanStyle
import androidx.compose.ui.text.buildAnnotatedString
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.text.withStyle
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.alrolor.prc2.data.operation.ScheduleChecker
import com.alrolor.prc2.view.admin.AdminText
import java.time.DayOfWeek
import kotlin.math.roundToInt

/**
 * Each callback stores the new value on scheduleChecker before calling updateAdminTabView, so the
 * checker already holds the value by the time the tab is refreshed.
 */
class ScheduleOperationAdminTab(adminManager: AdminManager) : AdminTab(adminManager) {
    override val name: String
        get() = "운영(일정)"

    // Rebuilt on every access so the view reflects the checker's current values
    override fun getAdminTabView(): AdminTabView =
        AdminTabView.OperationSchedule(
            schedule = OperationCheckerManager.scheduleChecker.schedule,
            onSchedule = {
                OperationCheckerManager.scheduleChecker.schedule = it
                updateAdminTabView()
            },
            dailyTimeRange = OperationCheckerManager.scheduleChecker.dailyTimeRange,
            onDailyTimeRange = {
                OperationCheckerManager.scheduleChecker.dailyTimeRange = it
                updateAdminTabView()
            },
            weeklyTimeRange = OperationCheckerManager.scheduleChecker.weeklyTimeRange,
            onWeeklyTimeRange = {
                OperationCheckerManager.scheduleChecker.weeklyTimeRange = it
                updateAdminTabView()
            },
            tenMinutelyTimeRange = OperationCheckerManager.scheduleChecker.tenMinutelyTimeRange,
            onTenMinutelyTimeRange = {
                OperationCheckerManager.scheduleChecker.tenMinutelyTimeRange = it
                updateAdminTabView()
            }
        )
}

/**
 * Shows the daily window as HH:mm text and edits it with a RangeSlider whose 0..1 position is slot
 * / 48. For example, slots 18..37 show 09:00 ~18:30 and sit at about 0.375..0.77 on the slider.
 */
@Composable
fun ScheduleOperationDailyScreen(
    dailyTimeRange: IntRange,
    onDailyTimeRange: (value: IntRange) -> Unit
) {

    Column(
        modifier = Modifier,
        horizontalAlignment = Alignment.Start,
        verticalArrangement = Arrangement.Top
    ) {

        // Range values are half-hour slots: slot / 2 is the hour, an odd slot adds 30 minutes.
        AdminText(text = "   시간: ${"%02d".format(dailyTimeRange.first / 2)}:${"%02d".format((dailyTimeRange.first % 2) * 30)}" +
                " ~" +
                "${"%02d".format(dailyTimeRange.last / 2)}:${"%02d".format((dailyTimeRange.last % 2) * 30)}")

        Box(modifier = Modifier, contentAlignment = Alignment.TopStart) {
            // There are 48 half-hour slots per day, and steps = 47 intermediate stops plus both
            // ends gives 49 positions, one for each slot 0..48.
            val size = 48f

            // Scales the slider position back to slots and rounds to absorb float error, so 0.375
            // * 48 gives 18. The new range goes straight to the callback, and nothing here stores
            // it.
            RangeSlider(
                value = (dailyTimeRange.first / size)..(dailyTimeRange.last / size),
                onValueChange = { onDailyTimeRange.invoke(IntRange((it.start * size).roundToInt(), (it.endInclusive * size).roundToInt())) },
                steps = (size.toInt() - 1)
            )

            // Tick labels are spread edge to edge under the slider; five labels from 0 to 24 mark
            // every 6 hours, which is every 12 slots.
            Row(
                modifier = Modifier.fillMaxSize().align(Alignment.BottomStart),
                horizontalArrangement = Arrangement.SpaceBetween,
                verticalAlignment = Alignment.Top
            ) {
                Text(text = "0", fontSize = 8.sp, color = Color.LightGray, textAlign = TextAlign.Center)
                Text(text = "6", fontSize = 8.sp, color = Color.LightGray, textAlign = TextAlign.Center)
                Text(text = "12", fontSize = 8.sp, color = Color.LightGray, textAlign = TextAlign.Center)
                Text(text = "18", fontSize = 8.sp, color = Color.LightGray, textAlign = TextAlign.Center)
                Text(text = "24", fontSize = 8.sp, color = Color.LightGray, textAlign = TextAlign.Center)
            }
        }
    }

}

/**
 * Shows one row per weekday with a switch and, while that day is on, its own time text and
 * half-hour slot slider laid out like the daily screen. weeklyTimeRange is indexed by DayOfWeek
 * position, Monday at 0, so it needs at least seven entries in that order or indexing throws.
 */
@Composable
fun ScheduleOperationWeeklyScreen(
    weeklyTimeRange: List<ScheduleChecker.DayOfWeekTimeData>,
    onWeeklyTimeRange: (value: List<ScheduleChecker.DayOfWeekTimeData>) -> Unit
) {

    Column(
        modifier = Modifier,
        horizontalAlignment = Alignment.Start,
        verticalArrangement = Arrangement.Top
    ) {

        // The labels are in DayOfWeek order, Monday first, so week[index] matches the day at the
        // same index.
        val week = arrayOf("월", "화", "수", "목", "금", "토", "일")

        // Only the index is used; it picks both the label and the list entry.
        DayOfWeek.values().forEachIndexed { index, _ ->
            LazyRow(modifier = Modifier, verticalAlignment = Alignment.CenterVertically) {

                item {
                    Text(
                        modifier = Modifier.padding(horizontal = 5.dp, vertical = 2.dp),
                        text = week[index],
                        fontSize = 12.sp,
                        color = Color.DarkGray,
                        textAlign = TextAlign.Start
                    )
                }

                item {
                    Spacer(modifier = Modifier.width(5.dp))
                }

                item {
                    // On change, the entry's isOn is flipped in place from its current value
                    // rather than taken from the switch's argument. The same list object is then
                    // passed back through the callback.
                    Switch(
                        modifier = Modifier.padding(horizontal = 5.dp).size(24.dp),
                        checked = weeklyTimeRange[index].isOn,
                        onCheckedChange = {
                            weeklyTimeRange[index].isOn = !weeklyTimeRange[index].isOn
                            onWeeklyTimeRange.invoke(weeklyTimeRange)
                        },
                        colors = SwitchDefaults.colors(
                            checkedTrackColor = AdminManager.mainColor,
                            uncheckedThumbColor = Color.DarkGray
                        )
                    )
                }

                // The time text is added only for days that are on; off days show just the label
                // and switch.
                if (weeklyTimeRange[index].isOn) {
                    item {
                        AdminText(text = "   ${"%02d".format(weeklyTimeRange[index].timeRange.first / 2)}:${"%02d".format((weeklyTimeRange[index].timeRange.first % 2) * 30)}" +
                                " ~" +
                                "${"%02d".format(weeklyTimeRange[index].timeRange.last / 2)}:${"%02d".format((weeklyTimeRange[index].timeRange.last % 2) * 30)}")
                    }
                }

            }

            // The slider also exists only while the day is on, so an off day's timeRange stays as
            // it was and is not shown.
            if (weeklyTimeRange[index].isOn) {
                Box(modifier = Modifier, contentAlignment = Alignment.TopStart) {
                    val size = 48f

                    // Writes the rounded slot range into the entry itself, then hands the same
                    // mutated list to onWeeklyTimeRange. For example, position 0.5..1.0 stores
                    // 24..48, shown as 12:00 ~24:00.
                    RangeSlider(
                        value = (weeklyTimeRange[index].timeRange.first / size)..(weeklyTimeRange[index].timeRange.last / size),
                        onValueChange = {
                            weeklyTimeRange[index].timeRange =
                                IntRange(
                                    (it.start * size).roundToInt(),
                                    (it.endInclusive * size).roundToInt()
                                )
                            onWeeklyTimeRange.invoke(weeklyTimeRange)
                        },
                        steps = (size.toInt() - 1)
                    )

                    Row(
                        modifier = Modifier.fillMaxSize().align(Alignment.BottomStart),
                        horizontalArrangement = Arrangement.SpaceBetween,
                        verticalAlignment = Alignment.Top
                    ) {
                        Text(text = "0", fontSize = 8.sp, color = Color.LightGray, textAlign = TextAlign.Center)
                        Text(text = "6", fontSize = 8.sp, color = Color.LightGray, textAlign = TextAlign.Center)
                        Text(text = "12", fontSize = 8.sp, color = Color.LightGray, textAlign = TextAlign.Center)
                        Text(text = "18", fontSize = 8.sp, color = Color.LightGray, textAlign = TextAlign.Center)
                        Text(text = "24", fontSize = 8.sp, color = Color.LightGray, textAlign = TextAlign.Center)
                    }
                }
            }
        }

    }

}

/**
 * Edits the minutes within each ten-minute cycle: first..last are minute offsets 0..10, and last -
 * first is how many of every ten minutes are in operation. For example, 2..7 reads 2분 ~ 7분 with 5분
 * of running time.
 */
@Composable
fun ScheduleOperationTenMinutelyScreen(
    tenMinutelyTimeRange: IntRange,
    onTenMinutelyTimeRange: (value: IntRange) -> Unit
) {

    Column(
        modifier = Modifier,
        horizontalAlignment = Alignment.Start,
        verticalArrangement = Arrangement.Top
    ) {

        // Only the three numbers get highlightTextColor through a SpanStyle; the text around them
        // gets no span style.
        AdminText(text = buildAnnotatedString {
            append("   운영 시간: ")
            withStyle(style = SpanStyle(color = AdminManager.highlightTextColor)) {
                append("${tenMinutelyTimeRange.first}")
            }
            append("분 ~ ")
            withStyle(style = SpanStyle(color = AdminManager.highlightTextColor)) {
                append("${tenMinutelyTimeRange.last}")
            }
            append("분  (10분 마다 ")
            withStyle(style = SpanStyle(color = AdminManager.highlightTextColor)) {
                append("${tenMinutelyTimeRange.last - tenMinutelyTimeRange.first}")
            }
            append("분 운영)")
        })

        Box(modifier = Modifier, contentAlignment = Alignment.TopStart) {
            // There are 10 minutes per cycle, and steps = 9 gives 11 positions, one per whole
            // minute 0..10. The position is minute / 10, so minute 3 sits at 0.3.
            val size = 10f

            // Converts back by multiplying by 10 and rounding, so 0.7 gives 7, and passes the
            // range straight to the callback.
            RangeSlider(
                value = (tenMinutelyTimeRange.first / size)..(tenMinutelyTimeRange.last / size),
                onValueChange = { onTenMinutelyTimeRange.invoke(IntRange((it.start * size).roundToInt(), (it.endInclusive * size).roundToInt())) },
                steps = (size.toInt() - 1)
            )

            // Five evenly spaced labels across 0..10 put a mark every 2.5 minutes, which falls
            // between slider positions.
            Row(
                modifier = Modifier.fillMaxSize().align(Alignment.BottomStart),
                horizontalArrangement = Arrangement.SpaceBetween,
                verticalAlignment = Alignment.Top
            ) {
                Text(text = "0", fontSize = 8.sp, color = Color.LightGray, textAlign = TextAlign.Center)
                Text(text = "2.5", fontSize = 8.sp, color = Color.LightGray, textAlign = TextAlign.Center)
                Text(text = "5", fontSize = 8.sp, color = Color.LightGray, textAlign = TextAlign.Center)
                Text(text = "7.5", fontSize = 8.sp, color = Color.LightGray, textAlign = TextAlign.Center)
                Text(text = "10", fontSize = 8.sp, color = Color.LightGray, textAlign = TextAlign.Center)
            }
        }
    }

}

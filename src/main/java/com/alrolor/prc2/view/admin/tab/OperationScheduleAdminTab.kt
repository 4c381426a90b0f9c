/*
 * Edits the operating schedule held in OperationCheckerManager.scheduleChecker: which schedule
 * applies, and the time ranges for the daily, weekly and ten-minute modes.
 * OperationScheduleAdminTab copies the schedule and the three ranges into an
 * AdminTabView.OperationSchedule. Each value gets a callback that writes the property back and
 * calls updateAdminTabView. OperationScheduleAdminTabScreen shows a header card with one radio
 * button per schedule and a body card whose editor depends on the selected schedule. The
 * composables keep no state of their own, so sliders and switches move only when the rebuilt
 * snapshot returns the written value.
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
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.LazyRow
import androidx.compose.material3.RangeSlider
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.SpanStyle
import androidx.compose.ui.text.buildAnnotatedString
import androidx.compose.ui.text.withStyle
import androidx.compose.ui.unit.dp
import com.alrolor.prc2.data.operation.ScheduleChecker
import com.alrolor.prc2.view.admin.AdminSmallText
import com.alrolor.prc2.view.admin.AdminText
import java.time.DayOfWeek
import kotlin.math.roundToInt
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material3.Switch
import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
import androidx.compose.material3.RadioButton

class OperationScheduleAdminTab(
    adminManager: AdminManager
) : AdminTab(adminManager) {
    override val name: String
        get() = "운영(일정)"

    /**
     * Each callback writes exactly one scheduleChecker property before updateAdminTabView, so the
     * rebuilt snapshot reads the new value; the setters pass their argument through as given, and
     * the limits on its values come only from the slider positions.
     */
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
            },
        )
}

/**
 * Edits one daily window counted in half-hour slots, from 0 (00:00) to 48 (24:00). The slider
 * works on 0..1, so a slot is divided by 48 on the way in and multiplied by 48 and rounded on the
 * way out. steps = 47 gives 49 stops, one per slot; for example, slot 19 sits at 19/48 ≈ 0.396.
 */
@Composable
fun OperationScheduleDailyScreen(
    dailyTimeRange: IntRange,
    onDailyTimeRange: (IntRange) -> Unit
) {
    // 슬라이더 스텝사이즈 정의(30분 단위)
    val timeInterval = (24 * 60 / 30).toFloat()

    Column {
        AdminText(
            text = buildAnnotatedString {
                append("   시간: ")
                withStyle(
                    style = SpanStyle(
                        color = AdminManager.highlightTextColor
                    )
                ) {
                    // Slot / 2 gives the hour and slot % 2 * 30 gives the minutes, so 18..37
                    // renders as 09:00 ~18:30 and slot 48 as 24:00.
                    append(String.format("%02d", dailyTimeRange.first / 2) + ":")
                    append(String.format("%02d", dailyTimeRange.first % 2 * 30) + " ~")
                    append(String.format("%02d", dailyTimeRange.last / 2) + ":")
                    append(String.format("%02d", dailyTimeRange.last % 2 * 30))
                }
            }
        )
        Box(
            contentAlignment = Alignment.TopStart
        ) {
            // roundToInt snaps the float back to a whole slot, so a drag to about 0.3958 gives
            // 0.3958 * 48 ≈ 19.0, which becomes 19.
            RangeSlider(
                value = dailyTimeRange.first / timeInterval .. dailyTimeRange.last / timeInterval,
                onValueChange = {  range ->
                    onDailyTimeRange( IntRange(
                        ( range.start * timeInterval ).roundToInt(),
                        ( range.endInclusive * timeInterval ).roundToInt(),
                    ))
                },
                steps = (timeInterval - 1).toInt()
            )
            // Five labels spread evenly under the slider by SpaceBetween mark hours 0, 6, 12, 18
            // and 24, which are slots 0, 12, 24, 36 and 48.
            Row(
                modifier = Modifier
                    .fillMaxSize()
                    .align(Alignment.BottomStart),
                horizontalArrangement = Arrangement.SpaceBetween,
                verticalAlignment = Alignment.Top
            ) {
                AdminSmallText("0")
                AdminSmallText("6")
                AdminSmallText("12")
                AdminSmallText("18")
                AdminSmallText("24")
            }
        }
    }
}

/**
 * Edits one window per weekday. The row index follows DayOfWeek order, Monday first, so dayNameArr
 * and weeklyTimeRange must both be indexed that way, and weeklyTimeRange needs at least seven
 * entries. The time text and the slider appear only for days whose isOn is true.
 */
@Composable
fun OperationScheduleWeeklyScreen(
    weeklyTimeRange: List<ScheduleChecker.DayOfWeekTimeData>,
    onWeeklyTimeRange: (List<ScheduleChecker.DayOfWeekTimeData>) -> Unit
) {
    Column {
        val dayNameArr = arrayOf("월","화","수","목","금","토","일")
        // DayOfWeek.values() supplies exactly seven iterations; only the index is used.
        DayOfWeek.values().forEachIndexed { index, _ ->
            LazyRow(
                verticalAlignment = Alignment.CenterVertically
            ) {
                item {
                    // 요일 표시
                    WeeklyDayName(dayNameArr, index)
                }
                item {
                    Spacer(modifier = Modifier.width(7.dp))
                }
                item {
                    // 해당 요일 On/Off 토글버튼
                    WeeklyDayToggle(weeklyTimeRange, index, onWeeklyTimeRange)
                }

                if( weeklyTimeRange[index].isOn ) {
                    item {
                        // 해당 요일 시간 표시
                        WeeklyDayTimeSet(weeklyTimeRange, index)
                    }
                }
            }

            if( weeklyTimeRange[index].isOn ) {
                Box(
                    contentAlignment = Alignment.TopStart
                ) {
                    // 슬라이더 스텝사이즈 정의(30분 단위)
                    val timeInterval = (24 * 60 / 30).toFloat()

                    // Unlike the toggle, this sets the timeRange of the existing element in place
                    // and hands back the same list instance, so anyone holding that list already
                    // sees the change before onWeeklyTimeRange runs. The slot scaling matches the
                    // daily slider: 49 stops over 0..48.
                    RangeSlider(
                        value = weeklyTimeRange[index].timeRange.first / timeInterval .. weeklyTimeRange[index].timeRange.last / timeInterval,
                        onValueChange = {  range ->
                            weeklyTimeRange[index].timeRange = IntRange(
                                ( range.start * timeInterval ).roundToInt(),
                                ( range.endInclusive * timeInterval ).roundToInt(),
                            )
                            onWeeklyTimeRange(weeklyTimeRange)
                        },
                        steps = (timeInterval - 1).toInt()
                    )
                    Row(
                        modifier = Modifier
                            .fillMaxSize()
                            .align(Alignment.BottomStart),
                        horizontalArrangement = Arrangement.SpaceBetween,
                        verticalAlignment = Alignment.Top
                    ) {
                        AdminSmallText("0")
                        AdminSmallText("6")
                        AdminSmallText("12")
                        AdminSmallText("18")
                        AdminSmallText("24")
                    }
                }
            }
        }
    }
}

/**
 * Edits which minutes of every ten-minute cycle are open, as a range from 0 to 10. The slider
 * value is minutes / 10, and steps = 9 gives 11 stops, one per minute; a drag to 0.7 comes back as
 * 7.
 */
@Composable
fun OperationScheduleTenMinutelyScreen(
    tenMinutelyTimeRange: IntRange,
    onTenMinutelyTimeRange: (IntRange) -> Unit
) {
    // 슬라이더 스텝사이즈 정의(10분 구간, 1분 단위)
    val minuteInterval = (10).toFloat()

    Column {
        AdminText(
            text = buildAnnotatedString {
                append("   운영 시간: ")
                withStyle(
                    style = SpanStyle(
                        color = AdminManager.highlightTextColor
                    )
                ) {
                    append(tenMinutelyTimeRange.first.toString())
                }
                append("분 ~ ")
                withStyle(
                    style = SpanStyle(
                        color = AdminManager.highlightTextColor
                    )
                ) {
                    append(tenMinutelyTimeRange.last.toString())
                }
                append("분  (10분 마다 ")
                withStyle(
                    style = SpanStyle(
                        color = AdminManager.highlightTextColor
                    )
                ) {
                    // The open length is last minus first, so 2..7 shows 5 minutes and a range
                    // with equal ends shows 0.
                    append((tenMinutelyTimeRange.last - tenMinutelyTimeRange.first).toString())
                }
                append("분 운영)")
            }
        )
        Box(
            contentAlignment = Alignment.TopStart
        ) {
            RangeSlider(
                value = tenMinutelyTimeRange.first / minuteInterval ..  tenMinutelyTimeRange.last / minuteInterval,
                onValueChange = {  range ->
                    onTenMinutelyTimeRange( IntRange(
                        ( range.start * minuteInterval ).roundToInt(),
                        ( range.endInclusive * minuteInterval ).roundToInt(),
                    ))
                },
                steps = (minuteInterval - 1).toInt()
            )
            Row(
                modifier = Modifier
                    .fillMaxSize()
                    .align(Alignment.BottomStart),
                horizontalArrangement = Arrangement.SpaceBetween,
                verticalAlignment = Alignment.Top
            ) {
                // These labels mark minutes at the quarter points of the 0..10 scale.
                AdminSmallText("0")
                AdminSmallText("2.5")
                AdminSmallText("5")
                AdminSmallText("7.5")
                AdminSmallText("10")
            }
        }
    }
}

/**
 * Stacks the schedule selector above the editor for the selected schedule, each in its own
 * LazyColumn item.
 */
@Composable
fun OperationScheduleAdminTabScreen( adminTabView: AdminTabView.OperationSchedule ) {
    LazyColumn(
        contentPadding = PaddingValues(horizontal = 30.dp, vertical = 10.dp)
    ) {
        item {
            // 헤더 Body 위 부분
            OperationScheduleAdminTabScreenHeader(adminTabView)
        }
        item {
            // Body 부분
            OperationScheduleAdminTabScreenBody(adminTabView)
        }
    }
}

@Composable
fun OperationScheduleAdminTabScreenHeader(adminTabView: AdminTabView.OperationSchedule) {

            // The first card lists the schedule choices. The second card holds the editor
            // for the selected schedule mode.
            Card(
                modifier = Modifier.fillMaxWidth(),
                shape = RoundedCornerShape(15.dp),
                colors = CardDefaults.cardColors(containerColor = AdminManager.backgroundColor),
                border = BorderStroke(5.dp, color = AdminManager.mainColor)
            ) {

                Column(
                    modifier = Modifier.fillMaxWidth().padding(vertical = 15.dp),
                    horizontalAlignment = Alignment.CenterHorizontally,
                    verticalArrangement = Arrangement.Top
                ) {

                    AdminText(text = "운영 매뉴얼")
                    // Labels indexed by ScheduleChecker.Schedule ordinal
                    val description = arrayOf("항상 닫힘", "항상 열림", "매일", "요일별", "10분 마다")
                    LazyRow(verticalAlignment = Alignment.CenterVertically) {
                        // One radio button per Schedule constant; the description array needs a
                        // label for each ordinal, or indexing throws. A click calls onSchedule,
                        // which stores the choice and rebuilds, so the body card switches to the
                        // matching editor.
                        ScheduleChecker.Schedule.values().forEach {
                            item {
                                RadioButton(
                                    selected = adminTabView.schedule == it,
                                    onClick = { adminTabView.onSchedule(it) }
                                )
                                AdminText(text = "   ${description[it.ordinal]}")
                            }
                        }
                    }

                }
            }
}

@Composable
fun OperationScheduleAdminTabScreenBody(adminTabView: AdminTabView.OperationSchedule) {
            // The card is drawn for every schedule; for constants not named in the when below, it
            // stays empty.
            Card(
                modifier = Modifier.fillMaxWidth(),
                shape = RoundedCornerShape(15.dp),
                colors = CardDefaults.cardColors(containerColor = AdminManager.backgroundColor),
                border = BorderStroke(5.dp, color = AdminManager.mainColor)
            ) {

                // Each mode reads its value from adminTabView and reports edits through its
                // callback. The rebuilt view then shows the stored value.
                when (adminTabView.schedule) {

                    ScheduleChecker.Schedule.DAILY -> {
                        OperationScheduleDailyScreen(
                            adminTabView.dailyTimeRange,
                            onDailyTimeRange = { adminTabView.onDailyTimeRange(it) }
                        )

                    }
                    ScheduleChecker.Schedule.WEEKLY -> {
                        OperationScheduleWeeklyScreen(
                            adminTabView.weeklyTimeRange,
                            onWeeklyTimeRange = { adminTabView.onWeeklyTimeRange(it) }
                        )
                    }
                    ScheduleChecker.Schedule.TEN_MINUTELY -> {
                        OperationScheduleTenMinutelyScreen(
                            adminTabView.tenMinutelyTimeRange,
                            onTenMinutelyTimeRange = { adminTabView.onTenMinutelyTimeRange(it) }
                        )
                    }
                    else -> {}
                }
            }
}

/**
 * Being an extension on LazyItemScope, this can only be called inside a lazy list item; it only
 * shows dayNameArr[index].
 */
@Composable
fun LazyItemScope.WeeklyDayName(dayNameArr: Array<String>, index: Int) {
    AdminText(text = dayNameArr[index])
}

/**
 * Turning a day on makes the weekly screen add that day's time text and slider on the next
 * rebuild, starting from the day's existing timeRange; the passed list itself is left unchanged.
 */
@Composable
fun LazyItemScope.WeeklyDayToggle(
    weeklyTimeRange: List<ScheduleChecker.DayOfWeekTimeData>,
    i: Int,
    onWeeklyTimeRange: (List<ScheduleChecker.DayOfWeekTimeData>) -> Unit
) {
    Switch(
        checked = weeklyTimeRange[i].isOn,
        onCheckedChange = { checked ->
            // Hand back a copy of the week with this day's switch state replaced
            onWeeklyTimeRange(
                weeklyTimeRange.toMutableList().apply { this[i] = this[i].copy(isOn = checked) }
            )
        }
    )
}

/**
 * Formats day i's timeRange with the same slot rule as the daily text, so 20..44 shows as 10:00
 * ~22:00.
 */
@Composable
fun LazyItemScope.WeeklyDayTimeSet(
    weeklyTimeRange: List<ScheduleChecker.DayOfWeekTimeData>,
    i: Int
) {
    // Range values count half-hour slots: slot / 2 is the hour, slot % 2 * 30 the minutes
    val timeText = "   " + "시간" + ": " +
            weeklyTimeRange[i].timeRange.let {
                "${String.format(
                    "%02d",
                    it.first / 2
                )}:${String.format("%02d", it.first % 2 * 30)}" +
                        " ~${String.format("%02d", it.last / 2)}:${
                            String.format(
                                "%02d",
                                it.last % 2 * 30
                            )
                        }"
            }
    AdminText(text = timeText)
}

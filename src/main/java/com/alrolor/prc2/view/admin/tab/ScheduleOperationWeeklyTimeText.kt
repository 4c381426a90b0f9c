package com.alrolor.prc2.view.admin.tab

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import com.alrolor.prc2.data.operation.ScheduleChecker
import com.alrolor.prc2.view.admin.AdminText

/**
 * i must be a valid index. For example, a range of 17..35 shows 08:30 ~17:30 after the label,
 * because 17 / 2 = 8 plus one half slot and 35 / 2 = 17 plus one.
 */
@Composable
fun LazyItemScope.ScheduleOperationWeeklyTimeText(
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

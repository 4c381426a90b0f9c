/*
 * Renders one day's time range from a weekly schedule as a labeled text line inside a lazy list
 * item. The class holds the whole week plus an index, and its composable invoke reads that entry's
 * timeRange and shows its start and end as highlighted HH:MM text.
 */
package com.alrolor.prc2.view.admin.tab

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.ui.text.SpanStyle
import androidx.compose.ui.text.buildAnnotatedString
import androidx.compose.ui.text.withStyle
import com.alrolor.prc2.data.operation.ScheduleChecker
import com.alrolor.prc2.view.admin.AdminManager
import com.alrolor.prc2.view.admin.AdminText

class WeeklyTimeRangeLabelItem(
    private val weeklyTimeRange: List<ScheduleChecker.DayOfWeekTimeData>, private val index: Int
) {
    @Composable
    operator fun LazyItemScope.invoke() {
        // Range values are half-hour slots: slot / 2 is the hour, slot % 2 selects :00 or :30
        val timeRange = weeklyTimeRange[index].timeRange
        AdminText(buildAnnotatedString {
            append("   시간: ")
            withStyle(style = SpanStyle(color = AdminManager.highlightTextColor)) {
                append(String.format("%02d", timeRange.first / 2) + ":")
                // For example, a range from 17 to 35 becomes "08:30 ~17:30": 17 / 2 = 8 and 17 % 2
                // = 1 gives 30 minutes, and likewise 35 gives 17:30.
                append(String.format("%02d", (timeRange.first % 2) * 30) + " ~")
                append(String.format("%02d", timeRange.last / 2) + ":")
                append(String.format("%02d", (timeRange.last % 2) * 30))
            }
        })
    }
}

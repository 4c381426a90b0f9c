/*
 * Shows an on/off switch for one day of a weekly schedule inside a lazy list item, reporting
 * toggles as a whole new week list through the callback.
 */
package com.alrolor.prc2.view.admin.tab

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material3.Switch
import androidx.compose.runtime.Composable
import com.alrolor.prc2.data.operation.ScheduleChecker

class WeeklyTimeRangeSwitchItem(
    private val weeklyTimeRange: List<ScheduleChecker.DayOfWeekTimeData>,
    private val index: Int,
    private val onWeeklyTimeRange: (List<ScheduleChecker.DayOfWeekTimeData>) -> Unit
) {
    @Composable
    operator fun LazyItemScope.invoke() {
        // The switch moves only once the caller stores the reported list and recomposes with it,
        // since the held list is copied, not changed.
        Switch(
            checked = weeklyTimeRange[index].isOn,
            onCheckedChange = { checked ->
                // Report a copy of the week with this day's on/off state replaced
                onWeeklyTimeRange(weeklyTimeRange.toMutableList().apply {
                    set(index, get(index).copy(isOn = checked))
                })
            }
        )
    }
}

package com.alrolor.prc2.view.admin.tab

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material3.Switch
import androidx.compose.runtime.Composable
import com.alrolor.prc2.data.operation.ScheduleChecker

/**
 * i must be a valid index. The given list is never changed in place, so the switch only moves once
 * the caller keeps the new list and passes it back in.
 */
@Composable
fun LazyItemScope.ScheduleOperationWeeklyToggle(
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

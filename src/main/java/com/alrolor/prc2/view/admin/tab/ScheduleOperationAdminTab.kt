package com.alrolor.prc2.view.admin.tab

import com.alrolor.prc2.data.operation.OperationCheckerManager
import com.alrolor.prc2.view.admin.AdminManager
import com.alrolor.prc2.view.admin.AdminTab
import com.alrolor.prc2.view.admin.AdminTabView

/**
 * Tab for editing scheduleChecker's schedule and its daily, weekly and ten-minutely time ranges.
 * Each callback assigns the checker before calling updateAdminTabView; in the reverse order, the
 * rebuilt view would still read the old value.
 */
class ScheduleOperationAdminTab(adminManager: AdminManager) : AdminTab(adminManager) {
    /**
     * Tab label, returned unchanged on every access.
     */
    override val name: String
        get() = "운영(일정)"

    // Rebuilt on every access so the view reflects the checker's current values
    override val adminTabView: AdminTabView
        get() = AdminTabView.ScheduleOperation(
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

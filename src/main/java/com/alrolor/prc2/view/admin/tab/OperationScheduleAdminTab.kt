package com.alrolor.prc2.view.admin.tab

import com.alrolor.prc2.data.operation.OperationCheckerManager
import com.alrolor.prc2.view.admin.AdminManager
import com.alrolor.prc2.view.admin.AdminTab
import com.alrolor.prc2.view.admin.AdminTabView

class OperationScheduleAdminTab(
    adminManager: AdminManager
) : AdminTab(adminManager) {
    override val name: String
        get() = "운영(일정)"

    /**
     * All four values are read from scheduleChecker when the view is built, so they are a snapshot
     * of that moment.
     */
    override fun getAdminTabView(): AdminTabView =
        AdminTabView.OperationSchedule(
            schedule = OperationCheckerManager.scheduleChecker.schedule,
            onSetSchedule = {
                OperationCheckerManager.scheduleChecker.schedule = it
                updateAdminTabView()
            },
            dailyTimeRange = OperationCheckerManager.scheduleChecker.dailyTimeRange,
            onSetDailyTimeRange = {
                OperationCheckerManager.scheduleChecker.dailyTimeRange = it
                updateAdminTabView()
            },
            weeklyTimeRange = OperationCheckerManager.scheduleChecker.weeklyTimeRange,
            onSetWeeklyTimeRange = {
                OperationCheckerManager.scheduleChecker.weeklyTimeRange = it
                updateAdminTabView()
            },
            tenMinutelyTimeRange = OperationCheckerManager.scheduleChecker.tenMinutelyTimeRange,
            onSetTenMinutelyTimeRange = {
                OperationCheckerManager.scheduleChecker.tenMinutelyTimeRange = it
                updateAdminTabView()
            },
        )
}

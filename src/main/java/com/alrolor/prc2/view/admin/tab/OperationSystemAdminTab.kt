package com.alrolor.prc2.view.admin.tab

import com.alrolor.prc2.data.operation.OperationCheckerManager
import com.alrolor.prc2.view.admin.AdminManager
import com.alrolor.prc2.view.admin.AdminTab
import com.alrolor.prc2.view.admin.AdminTabView
import kotlin.ranges.IntRange

class OperationSystemAdminTab(
    adminManager: AdminManager
) : AdminTab(adminManager) {
    override val name: String
        get() = "운영(시스템)"

    override fun getAdminTabView(): AdminTabView =
        AdminTabView.OperationSystem(
            lowBatteryLevelRange = OperationCheckerManager.systemChecker.lowBatteryLevelRange,
            onLowBatteryLevelRange = { onLowBatteryLevelRange(it) }
        )

    /**
     * The range is stored on systemChecker unchanged. The view is rebuilt afterwards so it reads
     * the stored range back.
     */
    private fun onLowBatteryLevelRange(lowBatteryLevelRange: IntRange) {
        OperationCheckerManager.systemChecker.lowBatteryLevelRange = lowBatteryLevelRange
        updateAdminTabView()
    }
}

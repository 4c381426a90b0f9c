package com.alrolor.prc2.view.admin.tab

import com.alrolor.prc2.data.operation.OperationCheckerManager
import com.alrolor.prc2.view.admin.AdminManager
import com.alrolor.prc2.view.admin.AdminTab
import com.alrolor.prc2.view.admin.AdminTabView

class SystemOperationAdminTab(adminManager: AdminManager) : AdminTab(adminManager) {
    override val name: String
        get() = "운영(시스템)"

    // Rebuilt on every access so the view reflects the checker's current values
    override val adminTabView: AdminTabView
        get() = with(OperationCheckerManager.systemChecker) {
            // Inside with, lowBatteryLevelRange reads the systemChecker's current value.
            AdminTabView.SystemOperation(
                lowBatteryLevelRange = lowBatteryLevelRange,
                onLowBatteryLevelRange = { onLowBatteryLevelRange(it) },
            )
        }

    /**
     * Store the range first so the refreshed view reads back the new battery level range.
     */
    private fun onLowBatteryLevelRange(lowBatteryLevelRange: IntRange) {
        OperationCheckerManager.systemChecker.lowBatteryLevelRange = lowBatteryLevelRange
        updateAdminTabView()
    }
}

package com.alrolor.prc2.view.admin.tab

import com.alrolor.prc2.data.mode.DentalModeManager
import com.alrolor.prc2.view.admin.AdminManager
import com.alrolor.prc2.view.admin.AdminTab
import com.alrolor.prc2.view.admin.AdminTabView

class DentalModeAdminTab (
    adminManager: AdminManager
) : AdminTab(adminManager) {

    override val name: String
        get() = "진료모드"

    override val adminTabView: AdminTabView
        get() {
            return AdminTabView.DentalMode(
                DentalModeManager.Guide.guidCallByNoConfirmSceneTimeoutSec,
                changeGuidCallByNoConfirmTimeoutSec = {
                    DentalModeManager.Guide.guidCallByNoConfirmSceneTimeoutSec = it
                    updateAdminTabView()
                },
                DentalModeManager.Guide.callPatientListTimeoutSec,
                changeGuidCallPatientListTimeoutSec = {
                    DentalModeManager.Guide.callPatientListTimeoutSec = it
                    updateAdminTabView()
                },
            )
        }


}

package com.alrolor.prc2.view.admin.tab

import com.alrolor.prc2.data.mode.ModeManager
import com.alrolor.prc2.view.admin.AdminManager
import com.alrolor.prc2.view.admin.AdminTab
import com.alrolor.prc2.view.admin.AdminTabView

class ModeAdminTab(
    adminManager: AdminManager
) : AdminTab(adminManager) {
    override val name: String
        get() = "모드"

    override fun getAdminTabView(): AdminTabView =
        AdminTabView.Mode(
            mode = ModeManager.modeSf.value,
            onSetMode = { onSetMode(it) }
        )

    private fun onSetMode(mode: ModeManager.Mode) {
        // The view is rebuilt after the assignment so getAdminTabView reads modeSf.value again.
        ModeManager.mode = mode
        updateAdminTabView()
    }
}

package com.alrolor.prc2.view.admin.tab

import com.alrolor.prc2.view.admin.AdminManager
import com.alrolor.prc2.view.admin.AdminTab
import com.alrolor.prc2.view.admin.AdminTabView
import com.alrolor.prc2.view.hidden.HiddenManager
import kotlin.system.exitProcess

class EtcAdminTab(
    adminManager: AdminManager
) : AdminTab(adminManager) {
    override val name: String
        get() = "기타"

    override fun getAdminTabView(): AdminTabView =
        AdminTabView.Etc(
            isDevelButtonShow = HiddenManager.isDevelButtonShow,
            onIsDevelButtonShow = { onIsDevelButtonShow(it) },
            onExit = { onExit() }
        )

    private fun onIsDevelButtonShow(isDevelButtonShow: Boolean) {
        // The flag is written before the rebuild so the new view reads the updated value.
        HiddenManager.isDevelButtonShow = isDevelButtonShow
        updateAdminTabView()
    }

    private fun onExit() {
        // Pending finalizers are run before the process ends; exitProcess then stops the whole
        // process with status 0 and never returns.
        System.runFinalization()
        exitProcess(0)
    }
}

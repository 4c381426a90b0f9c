package com.alrolor.prc2.view.admin.tab

import com.alrolor.prc2.data.mode.PromoteModeManager
import com.alrolor.prc2.view.admin.AdminManager
import com.alrolor.prc2.view.admin.AdminTab
import com.alrolor.prc2.view.admin.AdminTabView

class PromoteModeAdminTab(adminManager: AdminManager) : AdminTab(adminManager) {
    override fun getName(): String = "홍보모드"

    override fun getAdminTabView(): AdminTabView = AdminTabView.PromoteMode(
            patrolCount = PromoteModeManager.patrolCount,
            patrolCountListener = {
                PromoteModeManager.patrolCount = it
                updateAdminTabView()
            },
            patrolStaySec = PromoteModeManager.patrolStaySec,
            patrolSecListener = {
                PromoteModeManager.patrolStaySec = it
                updateAdminTabView()
            },
            videoCount = PromoteModeManager.videoCount,
            videoCountListener = {
                PromoteModeManager.videoCount = it
                updateAdminTabView()
            }
    )

}

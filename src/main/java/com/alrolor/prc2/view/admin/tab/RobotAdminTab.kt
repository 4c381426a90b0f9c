package com.alrolor.prc2.view.admin.tab

import com.alrolor.prc2.data.RobotManager
import com.alrolor.prc2.data.SetupManger
import com.alrolor.prc2.data.mode.DentalModeManager
import com.alrolor.prc2.view.admin.AdminManager
import com.alrolor.prc2.view.admin.AdminTab
import com.alrolor.prc2.view.admin.AdminTabView

class RobotAdminTab(adminManager: AdminManager) : AdminTab(adminManager) {
    override fun getName(): String = "로봇"

    override fun getAdminTabView(): AdminTabView {
        val poiList = ArrayList<String>()
        for (place in RobotManager.placeList) {
            poiList.add(place.name)
        }

        return AdminTabView.Robot(
                linearSpeed = SetupManger.Robot.startNavigationLinearSpeed,
                linearSpeedListener = { onLinearSpeed(it) },
                angularSpeed = SetupManger.Robot.startNavigationAngularSpeed,
                angularSpeedListener = { onAngularSpeed(it) },
                timeoutSec = SetupManger.Robot.startNavigationTimeoutSec,
                timeoutSecListener = { onTimeoutSec(it) },
                allPosi = poiList.toTypedArray(),
                mainPosi = arrayOf(SetupManger.Open.Move.initPosPoi, DentalModeManager.Guide.callPosPoi)
        )
    }

    private fun onLinearSpeed(linearSpeed: Float) {
        SetupManger.Robot.startNavigationLinearSpeed = linearSpeed
        updateAdminTabView()
    }

    private fun onAngularSpeed(angularSpeed: Float) {
        SetupManger.Robot.startNavigationAngularSpeed = angularSpeed
        updateAdminTabView()
    }

    private fun onTimeoutSec(timeoutSec: Int) {
        SetupManger.Robot.startNavigationTimeoutSec = timeoutSec
        updateAdminTabView()
    }
}

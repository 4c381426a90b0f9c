package com.alrolor.prc2.view.caption.part

import com.alrolor.prc2.data.RobotManager
import com.alrolor.prc2.view.caption.CaptionManager
import com.alrolor.prc2.view.caption.CaptionPart
import kotlinx.coroutines.MainScope
import kotlinx.coroutines.launch

class BatteryCaptionPart(captionManager: CaptionManager) : CaptionPart(captionManager) {

    init {
        // Separate collectors so a change in either the level or the charging flag refreshes the
        // view; these scopes are never cancelled here.
        MainScope().launch {
            RobotManager.batteryLevelSf.collect {
                updateCaptionPartView()
            }
        }

        MainScope().launch {
            RobotManager.isChargingSf.collect {
                updateCaptionPartView()
            }
        }
    }

    fun getBatteryCaptionPartView(): BatteryCaptionPartView {
        // Null readings fall back to 0 and not charging.
        return BatteryCaptionPartView(
            isShow(),
            RobotManager.batteryLevelSf.value ?: 0,
            RobotManager.isChargingSf.value == true
        )
    }

}

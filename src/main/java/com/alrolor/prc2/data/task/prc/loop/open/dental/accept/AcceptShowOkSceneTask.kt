package com.alrolor.prc2.data.task.prc.loop.open.dental.accept

import com.alrolor.prc2.data.mode.DentalModeManager
import com.alrolor.prc2.data.task.NoticeSceneTask
import com.alrolor.prc2.view.scene.SceneView

class AcceptShowOkSceneTask(
    private val patName: String,
    private val message: String
) : NoticeSceneTask() {
    override val timeoutSec: Int = DentalModeManager.Accept.showOkTimeoutSec

    /**
     * The view also receives countSec, and tapping OK calls onOk().
     */
    override fun getSceneView(): SceneView {
        return SceneView.AcceptShowOk(
            patName, message, countSec
        ) { onOk() }
    }
}

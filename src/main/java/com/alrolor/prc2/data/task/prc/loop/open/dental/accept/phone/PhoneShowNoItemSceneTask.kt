package com.alrolor.prc2.data.task.prc.loop.open.dental.accept.phone

import com.alrolor.prc2.data.mode.DentalModeManager
import com.alrolor.prc2.data.task.NoticeSceneTask
import com.alrolor.prc2.view.scene.SceneView

/**
 * Notice scene for a lookup that finds nothing; its timeout comes from DentalModeManager.
 */
class PhoneShowNoItemSceneTask : NoticeSceneTask() {

    override val timeoutSec: Int = DentalModeManager.Accept.Phone.showNoItemSceneTimeoutSec

    /**
     * A new SceneView is built on each read, so it picks up the current countSec.
     */
    override val sceneView: SceneView?
        get() = SceneView.PhoneShowNoItem(
            countSec = countSec,
            onOk = { onOk() }
        )
}

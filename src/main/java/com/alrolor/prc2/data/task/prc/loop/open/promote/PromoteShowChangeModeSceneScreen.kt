/*
 * Draws the mode-change notice over the common notice background, with one message and one button
 * whose label shows the scene view's remaining countSec and whose press calls its onOk handler.
 */
package com.alrolor.prc2.data.task.prc.loop.open.promote

import androidx.compose.runtime.Composable
import com.alrolor.prc2.R
import com.alrolor.prc2.data.task.PrcImageBg
import com.alrolor.prc2.data.task.prc.SystemButton1
import com.alrolor.prc2.data.task.prc.SystemMainText
import com.alrolor.prc2.view.scene.SceneView

@Composable
fun PromoteShowChangeModeSceneScreen(sceneView: SceneView.PromoteShowChangeMode) {
    PrcImageBg(R.drawable.scene_common_notice_bg) {
        SystemMainText("모드를 변경합니다.")
        SystemButton1("모드 변경(${sceneView.countSec})", sceneView.onOk)
    }
}

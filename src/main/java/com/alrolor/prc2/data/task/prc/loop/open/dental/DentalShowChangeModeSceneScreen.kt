/*
 * Renders the mode-change notice over the common notice background, with a button whose label
 * shows the scene view's remaining seconds and whose click runs the view's onOk callback.
 */
package com.alrolor.prc2.data.task.prc.loop.open.dental

import androidx.compose.runtime.Composable
import com.alrolor.prc2.R
import com.alrolor.prc2.data.task.PrcImageBg
import com.alrolor.prc2.data.task.prc.SystemButton1
import com.alrolor.prc2.data.task.prc.SystemMainText
import com.alrolor.prc2.view.scene.SceneView

@Composable
fun DentalShowChangeModeSceneScreen(sceneView: SceneView.DentalShowChangeMode) {
  PrcImageBg(R.drawable.scene_common_notice_bg) {
    SystemMainText(text = "모드를 변경합니다.")
    SystemButton1(text = "모드 변경(${sceneView.countSec})", onClick = sceneView.onOk)
  }
}

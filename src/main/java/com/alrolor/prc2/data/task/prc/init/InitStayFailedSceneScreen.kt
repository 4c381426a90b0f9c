/*
 * Draws the InitStayFailed scene as a fixed background image holding a main message, a restart
 * button and a sub text.
 */
package com.alrolor.prc2.data.task.prc.init

import androidx.compose.runtime.Composable
import com.alrolor.prc2.R
import com.alrolor.prc2.data.task.PrcImageBg
import com.alrolor.prc2.data.task.prc.SystemButton1
import com.alrolor.prc2.data.task.prc.SystemMainText
import com.alrolor.prc2.data.task.prc.SystemSubText
import com.alrolor.prc2.view.scene.SceneView

@Composable
fun InitStayFailedSceneScreen(sceneView: SceneView.InitStayFailed) {
    PrcImageBg(R.drawable.scene_init_show_fail_bg) {
        SystemMainText(
            "로봇을 초기화 하는데 실패하여 대기합니다."
        )
        // Clicks go to the scene's onRestart callback, which InitStayFailedSceneTask supplies.
        SystemButton1(
            text = "재시작",
            onClick = sceneView.onRestart,
        )
        SystemSubText(
            "실패가 여러번 반복될 경우 관리자에게 문의 바랍니다."
        )
    }
}

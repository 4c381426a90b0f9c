/*
 * Renders the init-failure scene: a failure message with an attempt counter, plus retry and stay
 * buttons wired to the scene view's callbacks. Only one button shows the countdown seconds,
 * marking the choice that will be taken when time runs out.
 */
package com.alrolor.prc2.data.task.prc.init

import androidx.compose.runtime.Composable
import androidx.compose.ui.text.SpanStyle
import androidx.compose.ui.text.buildAnnotatedString
import androidx.compose.ui.text.withStyle

import com.alrolor.prc2.R
import com.alrolor.prc2.data.task.PrcImageBg
import com.alrolor.prc2.data.task.lpToSp
import com.alrolor.prc2.data.task.prc.SystemButton1
import com.alrolor.prc2.data.task.prc.SystemButton2
import com.alrolor.prc2.data.task.prc.SystemMainText
import com.alrolor.prc2.view.scene.SceneView

@Composable
fun InitShowFailSceneScreen(sceneView: SceneView.InitShowFail) {
    PrcImageBg(R.drawable.scene_init_show_fail_bg) {
        SystemMainText(buildAnnotatedString {
            append("로봇을 초기화 하는데 실패 하였습니다.")
            append(" ")
            withStyle(style = SpanStyle(fontSize = 40.lpToSp())) {
                // tryCount is zero-based, so one is added for display; with tryCount 0 and
                // tryCountMax 3 this reads (1/3).
                append("(${sceneView.tryCount + 1}/${sceneView.tryCountMax})")
            }
        })
        // The countdown stays on retry while attempts remain; on the last attempt (tryCount 2 of
        // 3) it moves to stay, matching the task's timeout default.
        SystemButton1(text = if (sceneView.tryCount < sceneView.tryCountMax-1) {
            "재시도 (${sceneView.countSec})"
        } else {
            "재시도"
        }, onClick = sceneView.onRetry)
        SystemButton2(text = if (sceneView.tryCount >= sceneView.tryCountMax-1) {
            "대기 (${sceneView.countSec})"
        } else {
            "대기"
        }, onClick = sceneView.onStay)
    }
}

/*
 * Draws the charge-stay-failed scene on an image background: a main message, restart and cancel
 * buttons, the current operation checker state and a hint line. It holds no state; every callback
 * and value comes from the passed SceneView.ChargeStayFailed.
 */
package com.alrolor.prc2.data.task.prc.loop.rest.charge

import androidx.compose.runtime.Composable
import com.alrolor.prc2.R
import com.alrolor.prc2.data.task.PrcImageBg
import com.alrolor.prc2.data.task.prc.SystemButton1
import com.alrolor.prc2.data.task.prc.SystemButton2
import com.alrolor.prc2.data.task.prc.SystemMainText
import com.alrolor.prc2.data.task.prc.SystemSubText
import com.alrolor.prc2.data.task.prc.loop.rest.RestOperationCheckerStateView
import com.alrolor.prc2.view.scene.SceneView

@Composable
fun ChargeStayFailedSceneScreen(
    sceneView: SceneView.ChargeStayFailed
) {
    PrcImageBg(R.drawable.scene_charge_show_fail_bg) {
        SystemMainText("충전에 실패하여 대기합니다.")
        // Restart and cancel just forward the task's callbacks, which send RESTART or ABORT.
        SystemButton1(text = "재시작",
            onClick = sceneView.onRestart)
        SystemButton2(text = "취소",
            onClick = sceneView.onAbort)
        RestOperationCheckerStateView(operationCheckerState = sceneView.operationCheckerState)
        SystemSubText("실패가 여러번 반복될 경우 관리자에게 문의 바랍니다.")
    }
}

/*
 * Draws the screen shown after the robot fails to leave its charger: a failure background, a
 * message, and a hint to pull the robot off the dock by hand.
 */
package com.alrolor.prc2.data.task.prc.loop.open.move

import androidx.compose.runtime.Composable
import com.alrolor.prc2.R
import com.alrolor.prc2.data.task.PrcImageBg
import com.alrolor.prc2.data.task.prc.SystemButton1
import com.alrolor.prc2.data.task.prc.SystemButton2
import com.alrolor.prc2.data.task.prc.SystemMainText
import com.alrolor.prc2.data.task.prc.SystemSubText
import com.alrolor.prc2.view.scene.SceneView

@Composable
fun MoveLeaveStayFailedSceneScreen(sceneView: SceneView.MoveLeaveStayFailed) {
    PrcImageBg(R.drawable.scene_charge_show_fail_bg) {
        SystemMainText("충전기에서 나오는데 실패하여 대기합니다.")
        // Restart is wired to the scene view's onRestart and cancel to onAbort; the screen keeps
        // no state of its own.
        SystemButton1("재시작", sceneView.onRestart)
        SystemButton2("취소", sceneView.onAbort)
        SystemSubText("반복적으로 실패시, 손으로 로봇을 잡아 당겨서 로봇과 충전대를 분리시키세요.")
    }
}

package com.alrolor.prc2.data.task.prc.loop.rest

import androidx.compose.runtime.Composable
import com.alrolor.prc2.R
import com.alrolor.prc2.data.task.PrcImageBg
import com.alrolor.prc2.data.task.prc.SystemButton1
import com.alrolor.prc2.data.task.prc.SystemButton2
import com.alrolor.prc2.data.task.prc.SystemMainText
import com.alrolor.prc2.view.scene.SceneView

/**
 * Shown before opening; START_OPEN opens operation, SKIP_OPEN returns to the rest screen.
 */
class RestShowCloseSceneTask : SceneTask<RestShowCloseSceneTask.Result>() {
    enum class Result {
        START_OPEN, SKIP_OPEN
    }

    @Composable
    override fun Screen(scene: SceneView) {
        RestShowCloseSceneScreen((scene as SceneView.RestShowClose))
    }
}

@Composable
fun RestShowCloseSceneScreen(sceneView: SceneView.RestShowClose) {
    PrcImageBg(R.drawable.scene_rest) {
        SystemMainText("운영을 시작할 예정입니다.")
        RestChargeBatteryLevel(sceneView.batteryLevel, sceneView.isCharging)
        // countSec is appended in parentheses, so 10 gives a label ending in "(10)".
        SystemButton1("운영 시작(" + sceneView.countSec + ")", sceneView.onStartOpen)
        SystemButton2("지금은 건너 뜀", sceneView.onSkipOpen)
        RestOperationCheckerStateView(sceneView.operationCheckerState)
    }
}

package com.alrolor.prc2.data.task.prc.loop.rest

import androidx.compose.runtime.Composable
import com.alrolor.prc2.R
import com.alrolor.prc2.data.task.PrcImageBg
import com.alrolor.prc2.data.task.prc.SystemButton1
import com.alrolor.prc2.data.task.prc.SystemMainText
import com.alrolor.prc2.view.scene.SceneView

/**
 * Rest screen task; it ends with OPEN or CHARGE, which RestTask acts on.
 */
class RestSceneTask : SceneTask<RestSceneTask.Result>() {
    enum class Result {
        OPEN, CHARGE
    }

    @Composable
    override fun Screen(scene: SceneView) {
        // The cast throws if this task is given any scene other than SceneView.Rest.
        RestSceneScreen((scene as SceneView.Rest))
    }
}

@Composable
fun RestSceneScreen(sceneView: SceneView.Rest) {
    PrcImageBg(R.drawable.scene_rest) {
        SystemMainText("휴식 중입니다.")
        RestChargeBatteryLevel(sceneView.batteryLevel, sceneView.isCharging)
        // The charge button is offered only while not already charging
        if (!sceneView.isCharging) {
            SystemButton1("충전하기", sceneView.onCharge)
        }
        RestOperationCheckerStateView(sceneView.operationCheckerState)
    }
}

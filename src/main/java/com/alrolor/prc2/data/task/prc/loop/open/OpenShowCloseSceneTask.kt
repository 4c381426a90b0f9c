package com.alrolor.prc2.data.task.prc.loop.open

import androidx.compose.runtime.Composable
import com.alrolor.prc2.R
import com.alrolor.prc2.data.task.PrcImageBg
import com.alrolor.prc2.data.task.prc.SystemButton1
import com.alrolor.prc2.data.task.prc.SystemButton2
import com.alrolor.prc2.data.task.prc.SystemMainText
import com.alrolor.prc2.data.task.prc.loop.rest.RestChargeBatteryLevel
import com.alrolor.prc2.data.task.prc.loop.rest.RestOperationCheckerStateView
import com.alrolor.prc2.view.scene.SceneView

@Composable
fun OpenShowCloseSceneScreen(
    sceneView: SceneView.OpenShowClose
) {
    PrcImageBg(R.drawable.scene_rest) {
        SystemMainText("운영을 중단할 예정입니다.")
        RestChargeBatteryLevel(
            sceneView.batteryLevel,
            sceneView.isCharging
        )
        // The countdown is part of the label, so it changes only when a new sceneView is composed.
        SystemButton1("운영 종료(${sceneView.countSec})", sceneView.onStartRest)
        // Ends operation now, or skips the pending stop for now.
        SystemButton2("지금은 건너 뜀", sceneView.onSkipRest)
        RestOperationCheckerStateView(sceneView.operationCheckerState)
    }
}

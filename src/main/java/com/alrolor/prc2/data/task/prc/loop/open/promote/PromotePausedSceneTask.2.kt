package com.alrolor.prc2.data.task.prc.loop.open.promote

import androidx.compose.runtime.Composable
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.SpanStyle
import androidx.compose.ui.text.buildAnnotatedString
import androidx.compose.ui.text.withStyle

import com.alrolor.prc2.R
import com.alrolor.prc2.data.RobotManager
import com.alrolor.prc2.data.task.PrcImageBg
import com.alrolor.prc2.data.task.lpToSp
import com.alrolor.prc2.data.task.prc.SystemButton1
import com.alrolor.prc2.data.task.prc.SystemButton2
import com.alrolor.prc2.data.task.prc.SystemMainText
import com.alrolor.prc2.view.scene.SceneView

@Composable
fun PromotePausedSceneScreen(sceneView: SceneView.PromotePaused) {
    PrcImageBg(R.drawable.scene_charge_show_fail_bg) {
        SystemMainText(
            buildAnnotatedString {
                append("잠시 멈춥니다..\n")
                // Only the reason text is red and sized by lpToSp(50); the first line keeps
                // SystemMainText's styling.
                withStyle(
                    SpanStyle(
                        color = Color.Red,
                        fontSize = lpToSp(50)
                    )
                ) {
                    // Used as a value, this when must cover every Reason subtype, so adding one
                    // will not compile until a message is added here.
                    append(
                        when(val reason = sceneView.reason) {
                            is PromoteRunningSceneTask.Result.Pause.Reason.Charging -> "이동 불가 (충전 중)"
                            is PromoteRunningSceneTask.Result.Pause.Reason.User -> "사용자 취소"
                            is PromoteRunningSceneTask.Result.Pause.Reason.StartNavigationError -> {
                                // Each navigation result variant carries different fields; the POI
                                // comes first and the variant name tells which callback reported
                                // the failure.
                                when (val result = reason.reason) {
                                    is RobotManager.StartNavigationResult.OnError -> {
                                        "이동 실패:${reason.poi}\nOnError: (${result.errorCode}, ${result.errorString})"
                                    }
                                    is RobotManager.StartNavigationResult.OnResult -> {
                                        "이동 실패:${reason.poi}\nOnResult: (${result.status}, ${result.responseString})"
                                    }
                                    is RobotManager.StartNavigationResult.Result -> {
                                        "이동 실패:${reason.poi}\nResult: (${result.result})"
                                    }
                                }
                            }
                        }
                    )
                }
            }
        )
        // The retry label shows countSec and is rebuilt on each recomposition.
        SystemButton1(
            "재시도(${sceneView.countSec})",
            sceneView.onRetry
        )
        SystemButton2(
            "시간 연장",
            sceneView.onReset
        )

    }
}

/*
 * Shows the charge-start scene until the user confirms, aborts, or a countdown ends, and returns
 * which as a Result. onRun starts a countdown, a spoken announcement and two collectors that
 * redraw the scene from the current battery level and operation-checker state. It then waits on a
 * channel that both the button callbacks and the finished countdown feed.
 * ChargeShowStartSceneScreen draws that scene with a looping video and a countdown OK button.
 */
package com.alrolor.prc2.data.task.prc.loop.rest.charge

import com.alrolor.prc2.data.RobotManager
import com.alrolor.prc2.data.SetupManager
import com.alrolor.prc2.data.operation.OperationCheckerManager
import com.alrolor.prc2.data.task.SceneTask
import com.alrolor.prc2.view.scene.SceneView
import kotlinx.coroutines.coroutineScope
import kotlinx.coroutines.launch
import kotlinx.coroutines.channels.Channel
import android.widget.VideoView
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.viewinterop.AndroidView
import com.alrolor.prc2.R
import com.alrolor.prc2.data.task.PrcCompose
import com.alrolor.prc2.data.task.PrcTextImageButton
import com.alrolor.prc2.data.task.lp
import com.alrolor.prc2.data.task.prc.SystemMainText
import com.alrolor.prc2.data.task.prc.loop.open.OpenCompose
import com.alrolor.prc2.data.task.prc.loop.rest.RestOperationCheckerStateView

class ChargeShowStartSceneTask: SceneTask() {

    enum class Result {
        OK, ABORT
    }

    override val timeoutSec = SetupManager.Rest.Charge.chargeShowStartSceneTimeoutSec
    /**
     * No buffer, so each send suspends until onRun receives; only the first value received becomes
     * the result.
     */
    private val resultChannel = Channel<Result>()

    override suspend fun onRun(): Result = coroutineScope {

        // If runCountJob returns without being cancelled, the countdown counts as an OK
        // confirmation.
        val countJob = launch {
            runCountJob {
                updateView()
            }

            resultChannel.send(Result.OK)
        }

        val ttsJob = launch {
            RobotManager.playText("충전을 시작합니다.", 0.7f)
        }

        val batteryLevelJob = launch {
            RobotManager.batteryLevelSf.collect {
                updateView()
            }
        }

        val operationJob = launch {
            OperationCheckerManager.stateSf.collect {
                updateView()
            }
        }

        // The finally block cancels every helper job, even if onRun itself is cancelled, so no
        // collector keeps redrawing after the scene ends.
        val result = try {
            resultChannel.receive()
        }
        finally {
            operationJob.cancel()

            countJob.cancel()
            batteryLevelJob.cancel()

            ttsJob.cancel()
        }

        return@coroutineScope result
    }

    private fun updateView() {
        // Both StateFlow values are unwrapped with !!, so this throws if either is still null.
        setSceneView(SceneView.ChargeShowStart(
            batteryLevel = RobotManager.batteryLevelSf.value!!,
            countSec = countSec,
            onOk = ::onOk,
            onAbort = ::onAbort,
            operationCheckerState = OperationCheckerManager.stateSf.value!!
        ))
    }

    private fun onOk() {
        // The send can suspend, so it runs in the task scope rather than the UI callback; if
        // taskCoroutineScope is null, the press is dropped.
        taskCoroutineScope?.launch {
            resultChannel.send(Result.OK)
        }
    }

    private fun onAbort() {
        taskCoroutineScope?.launch {
            resultChannel.send(Result.ABORT)
        }
    }
}

@Composable
fun ChargeShowStartSceneScreen(sceneView: SceneView.ChargeShowStart) {
    Box(modifier = Modifier.lp(0, 0, PrcCompose.bg_width, PrcCompose.bg_height), contentAlignment = Alignment.TopStart) {

        val context = LocalContext.current

        // Video URI 설정
        val videoUri = "android.resource://${context.packageName}/${R.raw.move_mp4}"

        // The factory runs only when the view is first created, so the path is set and playback
        // started once, not on every recomposition.
        AndroidView(
            factory = { mContext ->
                VideoView(mContext).apply {
                    setVideoPath(videoUri) // 비디오 경로 설정
                    setOnPreparedListener { mediaPlayer ->
                        mediaPlayer.isLooping = true // 반복 재생 설정
                    }
                    start() // 비디오 재생 시작
                }
            },
            modifier = Modifier.fillMaxSize() // 전체 화면에 비디오 표시
        )

        SystemMainText("충전을 시작합니다.")

        RestOperationCheckerStateView(sceneView.operationCheckerState)
        // The label shows countSec from the latest SceneView, and clicking resolves the task with
        // OK.
        PrcTextImageButton(
           onClick = { sceneView.onOk() },
            x = 702,
            y = 871,
            w = 516,
            h = 132,
            resId = R.drawable.scene_common_ok_btn,
            text = "확인(${sceneView.countSec})",
            color = OpenCompose.textColor,
            fontSize = OpenCompose.largeButtonFontSize,
        )
    }
}

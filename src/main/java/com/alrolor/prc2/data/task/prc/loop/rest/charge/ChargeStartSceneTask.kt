/*
 * Drives the charge-start scene: asks the robot to start charging while a countdown runs and the
 * user can pause, and rebuilds the scene view on each count callback and on every
 * operation-checker state change. onRun leaves early when paused or already charging; otherwise it
 * runs the count, state collector and start request as sibling coroutines and returns the
 * request's result. ChargeStartSceneScreen draws that view as a looping video, try-count text,
 * progress and a full-screen touch layer that calls back into onPause.
 */
package com.alrolor.prc2.data.task.prc.loop.rest.charge

import com.alrolor.prc2.data.RobotManager
import com.alrolor.prc2.data.SetupManager
import com.alrolor.prc2.data.operation.OperationCheckerManager
import com.alrolor.prc2.data.task.SceneTask
import com.alrolor.prc2.view.scene.SceneView
import java.util.concurrent.CancellationException
import kotlinx.coroutines.Deferred
import kotlinx.coroutines.async
import kotlinx.coroutines.cancelAndJoin
import kotlinx.coroutines.coroutineScope
import kotlinx.coroutines.launch
import android.content.Context
import android.widget.VideoView
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.SpanStyle
import androidx.compose.ui.text.buildAnnotatedString
import androidx.compose.ui.text.withStyle
import androidx.compose.ui.viewinterop.AndroidView
import com.alrolor.prc2.R
import com.alrolor.prc2.data.task.PrcCompose
import com.alrolor.prc2.data.task.lp
import com.alrolor.prc2.data.task.lpToSp
import com.alrolor.prc2.data.task.prc.SystemMainText
import com.alrolor.prc2.data.task.prc.SystemProgressBar
import com.alrolor.prc2.data.task.prc.SystemProgressText
import com.alrolor.prc2.data.task.prc.SystemSubText
import com.alrolor.prc2.data.task.prc.loop.rest.RestOperationCheckerStateView

class ChargeStartSceneTask(
    private val tryCount: Int,
) : SceneTask() {

    /**
     * Outcome of onRun; StartChargeResult carries whatever RobotManager.startCharge returned.
     */
    sealed class Result {
        data object UserAbort : Result()
        data object Ok : Result()
        class StartChargeResult(val startChargeResult: RobotManager.StartChargeResult) : Result()
    }

    override val timeoutSec: Int = SetupManager.Rest.Charge.chargeStartSceneTimeoutSec

    /**
     * Assigned inside onRun; the countdown and onPause both cancel it, which makes await throw.
     */
    private lateinit var startChargeJob: Deferred<RobotManager.StartChargeResult>

    override suspend fun onRun(): Result {
        // 일시중지된 경우 바로 종료한다.
        if (isPause()) return Result.UserAbort

        // 이미 충전중인 경우 바로 성공으로 간주하고 종료한다.
        if (RobotManager.isChargingSf.value!!) return Result.Ok

        return coroutineScope {
            val countJob = launch {
                // Once runCountJob returns, the start request is cancelled and the robot told to
                // stop charging.
                runCountJob(callback = {
                    updateView()
                })

                // 카운트가 만료된 경우 로봇과 충전 Job을 정지시킨다.
                startChargeJob.cancel()
                RobotManager.stopCharge()
            }

            val operationJob = launch {
                // Each emission rebuilds the view so the operation-checker state on screen stays
                // current.
                OperationCheckerManager.stateSf.collect {
                    updateView()
                }
            }

            // 시작 신호를 보내고, 결과값을 얻을 때까지 대기한다.
            startChargeJob = async {
                // Seconds become milliseconds, e.g. 30 s gives 30000 ms.
                RobotManager.startCharge(
                    SetupManager.Rest.Charge.startChargeTimeoutSec * 1000L,
                )
            }

            try {
                Result.StartChargeResult(
                    startChargeResult = startChargeJob.await(),
                )
            } catch (e: CancellationException) {
                Result.UserAbort
            } finally {
                operationJob.cancel()
                countJob.cancel()
            }
        }
    }

    private fun updateView() {
        setSceneView(
            SceneView.ChargeStart(
                tryCount = tryCount,
                tryCountMax = SetupManager.Rest.Charge.chargeShowFailSceneTryCountMax,
                countSec = countSec,
                onPause = { onPause() },
                operationCheckerState = OperationCheckerManager.stateSf.value!!,
            ),
        )
    }

    /**
     * Not a suspend function, so the cancel-and-join runs in the task scope; if that scope is null
     * only stopCharge happens.
     */
    private fun onPause() {
        RobotManager.stopCharge()
        taskCoroutineScope?.launch {
            startChargeJob.cancelAndJoin()
        }
    }

    /**
     * Only a pause acts; resuming does nothing here.
     */
    override fun onPause(isPause: Boolean) {
        if (isPause) onPause()
    }
}

@Composable
fun ChargeStartSceneScreen(
    sceneView: SceneView.ChargeStart
) {
    Box(
        modifier = Modifier.lp(0, 0, PrcCompose.bg_width, PrcCompose.bg_height),
        contentAlignment = Alignment.TopStart
    ) {
        val context: Context = LocalContext.current

        val videoPath = "android.resource://${context.packageName}/${R.raw.move_mp4}"

        // The factory runs when the view is first created, so the video is set up once per
        // composition of this node.
        AndroidView(
            factory = { ctx ->
                VideoView(ctx).apply {
                    setVideoPath(videoPath)
                    // Looping is set once the player is prepared.
                    setOnPreparedListener { mp ->
                        mp.isLooping = true
                    }
                    start()
                }
            },
            modifier = Modifier.fillMaxSize()
        )

        SystemMainText(
            text = buildAnnotatedString {
                append("충전기로 이동 중입니다.")
                withStyle(
                    style = SpanStyle(
                        fontSize = 40.lpToSp()
                    )
                ) {
                    // tryCount is zero-based, so tryCount 0 with a max of 3 shows "(1/3)".
                    append("(${sceneView.tryCount + 1}/${sceneView.tryCountMax})\n")
                }
                append("지나갈 수 있도록 도와주세요.")
            }
        )
        SystemProgressBar {
            CircularProgressIndicator(Modifier.fillMaxSize(), color = Color.White)
        }
        SystemProgressText(sceneView.countSec)
        SystemSubText("화면을 터치하면 로봇을 멈출 수 있습니다.")
        RestOperationCheckerStateView(sceneView.operationCheckerState)
    }
    // Full-screen touch layer that pauses the robot
    Box(
        modifier = Modifier.fillMaxSize().clickable {
            // Calls the task's onPause, stopping the robot and cancelling the pending start
            // request.
            sceneView.onPause()
        },
        contentAlignment = Alignment.TopStart
    ) {

    }
}

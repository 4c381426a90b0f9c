/*
 * Shows a charge-failure screen with a countdown and resolves to retry, stay or abort, whichever
 * arrives first. onRun starts two child coroutines: one runs the countdown with updateView as its
 * callback and then sends a default choice, and the other redraws whenever the operation-checker
 * state emits. The countdown and the three button callbacks all send into one shared channel, and
 * onRun takes the first value received as the task result. ChargeShowFailSceneScreen draws the
 * SceneView that updateView builds, including the retry counter and the failure reason.
 */
package com.alrolor.prc2.data.task.prc.loop.rest.charge

import com.alrolor.prc2.data.SetupManager
import com.alrolor.prc2.data.operation.OperationCheckerManager
import com.alrolor.prc2.data.task.SceneTask
import com.alrolor.prc2.view.scene.SceneView
import kotlinx.coroutines.channels.Channel
import kotlinx.coroutines.coroutineScope
import kotlinx.coroutines.launch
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
import com.alrolor.prc2.data.task.prc.SystemButton3
import com.alrolor.prc2.data.task.prc.SystemMainText
import com.alrolor.prc2.data.task.prc.loop.rest.RestOperationCheckerStateView

class ChargeShowFailSceneTask(
        private val tryCount: Int,
        private val reason: ChargeStartSceneTask.Result
) : SceneTask() {

    override val timeoutSec: Int = SetupManager.Rest.Charge.chargeShowFailSceneTimeoutSec

    /**
     * The channel has no buffer, so each send suspends until onRun receives it. The button
     * callbacks therefore send from launched coroutines instead of from the click handler itself.
     */
    private val resultChannel = Channel<Result>()

    override suspend fun onRun(): Result = coroutineScope {
        val countJob = launch {
            runCountJob { updateView() }
            // Once the countdown ends, retry on its own unless this was the last try.
            val result = if (tryCount < SetupManager.Rest.Charge.chargeShowFailSceneTryCountMax - 1)
                // For example, with a maximum of 3, tries 0 and 1 end in RETRY and try 2 ends in
                // STAY.
                Result.RETRY
            else
                Result.STAY

            resultChannel.send(result)
        }
        val operationJob = launch { OperationCheckerManager.stateSf.collect { updateView() } }

        // coroutineScope waits for all of its children before it returns. Both jobs are cancelled
        // on success and on failure so that the collecting job cannot keep onRun from finishing.
        try {
            val result = resultChannel.receive()
            operationJob.cancel()
            countJob.cancel()
            result
        } catch (e: Throwable) {
            operationJob.cancel()
            countJob.cancel()
            throw e
        }
    }

    private fun updateView() {
        setSceneView(SceneView.ChargeShowFail(
                tryCount = tryCount,
                tryCountMax = SetupManager.Rest.Charge.chargeShowFailSceneTryCountMax,
                reason = reason,
                countSec = countSec,
                onRetry = { onRetry() },
                onStay = { onStay() },
                onAbort = { onAbort() },
                operationCheckerState = OperationCheckerManager.stateSf.value!!
        ))
    }

    private fun onRetry() {
        // If taskCoroutineScope is null, the click is ignored and no result is sent.
        taskCoroutineScope?.launch { resultChannel.send(Result.RETRY) }
    }

    private fun onStay() {
        taskCoroutineScope?.launch { resultChannel.send(Result.STAY) }
    }

    private fun onAbort() {
        taskCoroutineScope?.launch { resultChannel.send(Result.ABORT) }
    }

    enum class Result {
        RETRY,
        STAY,
        ABORT,
    }
}

@Composable
fun ChargeShowFailSceneScreen(sceneView: SceneView.ChargeShowFail) {
    PrcImageBg(
        R.drawable.scene_charge_show_fail_bg
    ){
        val str = buildAnnotatedString {
            append("충전에 실패 하였습니다.")
            withStyle(style = SpanStyle(
                fontSize = 40.lpToSp()
            )) {
                // The counter is shown 1-based, so tryCount 0 with a maximum of 3 reads "(1/3)".
                append("(${sceneView.tryCount + 1}/${sceneView.tryCountMax})\n")
            }
            withStyle(style = SpanStyle(color = Color.Red, fontSize = 50.lpToSp())) {
                append(
                    when (val reason = sceneView.reason) {
                        is ChargeStartSceneTask.Result.UserAbort -> "사용자 취소"
                        is ChargeStartSceneTask.Result.Ok -> ""
                        is ChargeStartSceneTask.Result.StartChargeResult -> {
                            // This shows the raw fields of whichever start-charge callback
                            // reported the failure.
                            when (val startResult = reason.startChargeResult) {
                                is RobotManager.StartChargeResult.Result -> {
                                    "Result: (${startResult.result})"
                                }
                                is RobotManager.StartChargeResult.OnResult -> {
                                    "OnResult: (${startResult.status}, ${startResult.responseString})"
                                }
                                is RobotManager.StartChargeResult.OnError -> {
                                    "OnError: (${startResult.errorCode}, ${startResult.errorString})"
                                }
                            }
                        }
                    }
                )
            }
        }
        SystemMainText(text = str)
        // The countdown appears on the button that the countdown will pick when it ends, using the
        // same test as onRun. It is on retry before the last try and on stay for the last try.
        SystemButton1(text = "재시도" + if (sceneView.tryCount < sceneView.tryCountMax - 1) "(${sceneView.countSec})" else "", onClick = sceneView.onRetry)
        SystemButton2(text = "대기" + if (sceneView.tryCount < sceneView.tryCountMax - 1) "" else "(${sceneView.countSec})", onClick = sceneView.onStay)
        SystemButton3(text = "취소", onClick = sceneView.onAbort)
        RestOperationCheckerStateView(operationCheckerState = sceneView.operationCheckerState)
    }
}

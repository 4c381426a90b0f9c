/*
 * Shows a paused promotion scene and waits for the first of several events to end the pause: the
 * count loop finishing, operation hours closing without an extension, the mode leaving PROMOTE, or
 * the user pressing retry. Every event sends on one shared channel, and onRun returns after the
 * first value it receives. The count loop redraws the scene through updateView, which packages the
 * pause reason, countSec and the two button callbacks into a SceneView. The composable renders
 * that SceneView as a red reason message, a retry button labelled with the count, and an extend
 * button.
 */
package com.alrolor.prc2.data.task.prc.loop.open.promote

import com.alrolor.prc2.data.mode.ModeManager
import com.alrolor.prc2.data.mode.PromoteModeManager
import com.alrolor.prc2.data.operation.OperationCheckerManager
import com.alrolor.prc2.data.operation.OperationManager
import com.alrolor.prc2.data.task.SceneTask
import com.alrolor.prc2.view.scene.SceneView
import kotlinx.coroutines.delay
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
import com.alrolor.prc2.data.task.prc.SystemMainText

class PromotePausedSceneTask(private val reason: PromoteRunningSceneTask.Result.Pause.Reason) : SceneTask() {
    override val timeoutSec = PromoteModeManager.promotePausedSceneTaskTimeoutSec

    /**
     * Rendezvous channel: each send suspends until onRun's single receive takes it, so only the
     * first event is consumed and later senders stay suspended until cancelled.
     */
    private val resultChannel: Channel<Unit> = Channel()

    override suspend fun onRun() {
        coroutineScope {
            val countJob = launch {
                // runCountJob gets updateView as its block, so the scene is republished with the
                // current countSec; once runCountJob returns, the job signals the end of the
                // pause.
                runCountJob {
                    updateView()
                }

                resultChannel.send(Unit)
            }

            // Ends the pause once operation hours are closed and not extended.
            val operationCheckerJob = launch {
                do {
                    // A null state does not end the pause; only an explicit closed state with no
                    // extension does, and the check repeats every 500 ms.
                    if (OperationCheckerManager.stateSf.value?.isOpen == false && !OperationManager.isExtend()) {
                        resultChannel.send(Unit)
                    }

                    delay(500)
                } while (true)
            }

            val modeJob = launch {
                ModeManager.modeSf.collect {
                    if (it != ModeManager.Mode.PROMOTE) {
                        resultChannel.send(Unit)
                    }
                }
            }

            // The finally block cancels the three sibling jobs, which is required because the
            // polling loop and the collector never finish; without it, coroutineScope would never
            // return.
            try {
                resultChannel.receive()
            } finally {
                modeJob.cancel()
                operationCheckerJob.cancel()
                countJob.cancel()
            }
        }
    }

    private fun updateView() {
        setSceneView(SceneView.PromotePaused(
            reason = reason,
            countSec = countSec,
            onRetry = ::onRetry,
            onReset = ::onReset,
        ))
    }

    private fun onRetry() {
        // The click handler is not suspending, so the send runs in a new coroutine; if
        // taskCoroutineScope is null, the tap does nothing.
        taskCoroutineScope?.launch {
            resultChannel.send(Unit)
        }
    }

    private fun onReset() {
        // Bound to the extend button; it only resets the elapsed seconds and does not signal the
        // channel.
        resetElapseSec()
    }
}

@Composable
fun PromotePausedSceneScreen(sceneView: SceneView.PromotePaused) {
    PrcImageBg(R.drawable.scene_charge_show_fail_bg) {
        SystemMainText(
            buildAnnotatedString {
                append("잠시 멈춥니다..\n")
                withStyle(
                    SpanStyle(
                        color = Color.Red,
                        fontSize = lpToSp(50)
                    )
                ) {
                    // Exhaustive over the pause reasons; StartNavigationError nests a second when
                    // to show the poi plus the raw fields of whichever navigation result occurred.
                    append(
                        when(val reason = sceneView.reason) {
                            is PromoteRunningSceneTask.Result.Pause.Reason.Charging -> "이동 불가 (충전 중)"
                            is PromoteRunningSceneTask.Result.Pause.Reason.User -> "사용자 취소"
                            is PromoteRunningSceneTask.Result.Pause.Reason.StartNavigationError -> {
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
        // The label only changes when updateView publishes a new SceneView carrying a fresh
        // countSec.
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

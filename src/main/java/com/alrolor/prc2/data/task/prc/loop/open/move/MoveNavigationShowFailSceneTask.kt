/*
 * Shows a navigation-failure scene with a countdown and returns the user's choice or the automatic
 * one as a Result. onRun starts a countdown through runCountJob, which refreshes the scene via
 * updateView on each tick. When the countdown ends, it sends RETRY if attempts remain, otherwise
 * ABORT. The retry and abort buttons send onto the same channel, and onRun returns whichever value
 * arrives first, then cancels the countdown. The composable draws the destination, the attempt
 * counter and the failure reason, and puts the countdown on the button the timeout would choose.
 */
package com.alrolor.prc2.data.task.prc.loop.open.move

import com.alrolor.prc2.data.SetupManager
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
import com.alrolor.prc2.data.task.prc.SystemMainText
import com.alrolor.prc2.data.task.prc.loop.open.OpenCompose

class MoveNavigationShowFailSceneTask(private val destPoi: String, private val tryCount: Int, private val reason: MoveNavigationStartSceneTask.Result) :
    SceneTask() {
    enum class Result {
        RETRY,
        STAY,
        ABORT
    }

    /**
     * Created with no capacity, so each send waits until onRun's receive takes it; the countdown
     * and both buttons race on this one channel.
     */
    private val resultChannel = Channel<Result>()
    override val timeoutSec: Int = SetupManager.Open.Move.navigationShowFailSceneTimeoutSec

    override suspend fun onRun(): Result = coroutineScope {
        // When the countdown runs out, retry while tries remain, otherwise abort.
        val countJob = launch {
            runCountJob { updateView() }
            // tryCount is zero-based. With a max of 3, tries 0 and 1 retry automatically and try 2
            // aborts.
            val result = if (tryCount < SetupManager.Open.Move.navigationShowFailSceneTryCountMax - 1) {
                Result.RETRY
            } else {
                Result.ABORT
            }
            resultChannel.send(result)
        }

        // Returns the first Result received, whether it came from a button or from the countdown.
        try {
            resultChannel.receive()
        } finally {
            // Stops the countdown on a button choice or on cancellation, so it neither keeps
            // redrawing nor sends a second result.
            countJob.cancel()
        }
    }

    private fun updateView() {
        // Rebuilt on every tick so the scene picks up the current countSec; the two lambdas
        // connect the buttons to onRetry and onAbort.
        setSceneView(SceneView.MoveNavigationShowFail(
            destPoi, tryCount, SetupManager.Open.Move.navigationShowFailSceneTryCountMax, reason, countSec, { onRetry() }, { onAbort() }
        ))
    }

    private fun onRetry() {
        // Click handlers cannot suspend, so the send runs in a new coroutine. If
        // taskCoroutineScope is null, the tap does nothing.
        taskCoroutineScope?.launch {
            resultChannel.send(Result.RETRY)
        }
    }

    private fun onAbort() {
        taskCoroutineScope?.launch {
            resultChannel.send(Result.ABORT)
        }
    }
}

@Composable
fun MoveNavigationShowFailSceneScreen(sceneView : SceneView.MoveNavigationShowFail) {
    PrcImageBg(R.drawable.scene_charge_show_fail_bg) {
        SystemMainText(
            buildAnnotatedString {
                withStyle(
                    style = SpanStyle(
                        color = OpenCompose.highlightTextColor
                    )
                ) {
                    sceneView.run {
                        append(destPoi)
                    }

                }
                sceneView.run {
                    append("(으)로 이동하는데 실패하였습니다.\n")
                }

                withStyle(SpanStyle(fontSize = lpToSp(40))) {
                    sceneView.run {
                        // Shows the attempt one-based: tryCount 1 with a max of 3 reads "(2/3)".
                        append("(${tryCount + 1}/${tryCountMax})\n")
                    }
                }
                withStyle(SpanStyle(color = Color.Red, fontSize = lpToSp(50))) {
                    sceneView.run {
                        // Gives each kind of start failure its own red label; robot navigation
                        // results also list their codes and strings.
                        when (reason) {
                            is MoveNavigationStartSceneTask.Result.AlreadyInLocation -> {
                                append("이미 위치함")
                            }
                            is MoveNavigationStartSceneTask.Result.NotExistPoi -> {
                                append("위치가 존재하지 않음")
                            }
                            is MoveNavigationStartSceneTask.Result.StartNavigationResultResult -> {
                                reason.apply {
                                    when (startNavigationResult) {
                                        is RobotManager.StartNavigationResult.Result -> {
                                            append("Result: (${startNavigationResult.result})")
                                        }
                                        is RobotManager.StartNavigationResult.OnResult -> {
                                            append("OnResult: (${startNavigationResult.status}, ${startNavigationResult.responseString})")
                                        }
                                        is RobotManager.StartNavigationResult.OnError -> {
                                            append("OnError: (${startNavigationResult.errorCode}, ${startNavigationResult.errorString})")
                                        }
                                    }
                                }
                            }
                            is MoveNavigationStartSceneTask.Result.Timeout -> {
                                append("시간 초과")
                            }
                            is MoveNavigationStartSceneTask.Result.UserAbort -> {
                                append("사용자 취소")
                            }
                        }
                    }
                }
            }
        )
        // Uses the same test as the automatic choice in onRun, so the countdown appears on retry
        // only while retries remain.
        SystemButton1("재시도" + if (sceneView.run { tryCount < tryCountMax - 1 }) {
            "(${sceneView.run { countSec }})"
        } else {
            ""
        }, sceneView.onRetry)
        // The complement of the retry test, so exactly one button shows the countdown: with a max
        // of 3, only try 2 shows it here.
        SystemButton2("취소" + if (sceneView.run { tryCount >= tryCountMax - 1 }) {
            "(${sceneView.run { countSec }})"
        } else {
            ""
        }, sceneView.onAbort)
    }
}

/*
 * Shows the scene after leaving the charger has failed, and settles on retrying, staying or
 * aborting, chosen by the user or by a countdown. The task renders a view holding the try count,
 * the failure reason and button callbacks. Each callback sends a Result on a shared channel, and
 * onRun returns the first value it receives. The composable draws that view as a message, a try
 * counter, a red reason line and three buttons. The countdown appears on whichever button the
 * timeout would pick.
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
import com.alrolor.prc2.data.task.prc.SystemButton3
import com.alrolor.prc2.data.task.prc.SystemMainText

/**
 * tryCount is treated as zero-based. The screen shows tryCount + 1, and tryCount >= max - 1 marks
 * the last allowed try.
 */
class MoveLeaveShowFailSceneTask(
    private val tryCount : Int,
    private val reason :  MoveLeaveStartSceneTask.Result,
) : SceneTask() {
    enum class Result {
        RETRY,
        STAY,
        ABORT
    }

    override val timeoutSec: Int = SetupManager.Open.Move.leaveShowFailSceneTimeoutSec

    /**
     * This channel has no buffer, so every send suspends until onRun receives, and only the first
     * value received becomes the result.
     */
    private val resultChannel = Channel<Result>()

    override suspend fun onRun() : Result {
        return coroutineScope {
            // When the countdown ends, retry automatically unless this was the last allowed try
            val countJob = launch {
                runCountJob { updateView() }
                resultChannel.send(
                    if(tryCount >= SetupManager.Open.Move.leaveShowFailSceneTryCountMax - 1) {
                        Result.STAY
                    } else {
                        Result.RETRY
                    }
                )
            }
            try {
                resultChannel.receive()
            } finally {
                // coroutineScope waits for its children, so without this cancel onRun would not
                // return until the countdown ended, even after a button press.
                countJob.cancel()
            }
        }
    }

    private fun updateView() {
        setSceneView(
            SceneView.MoveLeaveShowFail(
                tryCount =  tryCount,
                tryCountMax = SetupManager.Open.Move.leaveShowFailSceneTryCountMax,
                reason = reason,
                countSec = countSec,
                onRetry = ::onRetry,
                onStay = ::onStay,
                onAbort = ::onAbort
            )
        )
    }

    private fun onRetry() {
        // When taskCoroutineScope is null, the press sends nothing. The same holds for onStay and
        // onAbort.
        taskCoroutineScope?.launch {
            resultChannel.send(Result.RETRY)
        }
    }

    private fun onStay() {
        taskCoroutineScope?.launch {
            resultChannel.send(Result.STAY)
        }
    }

    private fun onAbort() {
        taskCoroutineScope?.launch {
            resultChannel.send(Result.ABORT)
        }
    }
}

@Composable
fun MoveLeaveShowFailSceneScreen(
    sceneView: SceneView.MoveLeaveShowFail,
) {
    PrcImageBg(
        R.drawable.scene_charge_show_fail_bg
    ) {
        // An Ok reason adds an empty red line. Other reasons show the robot result code and
        // message, or a fixed text for timeout or user abort.
        val descText = run {
            val r = sceneView.reason
            buildAnnotatedString {
                append("충전기에서 나오는데 실패하였습니다.")
                withStyle(
                    SpanStyle(
                        fontSize = lpToSp(40)
                    )
                ) {
                    // With tryCount 0 and a maximum of 3, this appends "(1/3)".
                    append("(${sceneView.tryCount + 1}/${sceneView.tryCountMax})\n")
                }
                withStyle(
                    SpanStyle(
                        color = Color.Red,
                        fontSize = lpToSp(50)
                    )
                ) {
                    append(
                        when (r) {
                            is MoveLeaveStartSceneTask.Result.Ok -> ""
                            is MoveLeaveStartSceneTask.Result.LeaveChargeResult -> when (r.leaveChargePileResult) {
                                is RobotManager.LeaveChargePileResult.Result ->
                                    "Result: (${r.leaveChargePileResult.result})"

                                is RobotManager.LeaveChargePileResult.OnResult ->
                                    "OnResult: (${r.leaveChargePileResult.result}, ${r.leaveChargePileResult.message})"
                            }

                            is MoveLeaveStartSceneTask.Result.Timeout -> "시간 초과"
                            is MoveLeaveStartSceneTask.Result.UserAbort -> "사용자 취소"
                        }
                    )
                }
            }
        }

        SystemMainText(descText)

        // The countdown label follows the timeout choice in onRun: it sits on retry before the
        // last try and on stay at the last try.
        SystemButton1(
            "재시도" + (if (sceneView.tryCount >= sceneView.tryCountMax - 1) "" else "(${sceneView.countSec})"),
            sceneView.onRetry,
        )
        SystemButton2(
            "대기" + (if (sceneView.tryCount >= sceneView.tryCountMax - 1) "(${sceneView.countSec})" else ""),
            sceneView.onStay,
        )
        SystemButton3(
            "취소",
            sceneView.onAbort,
        )
    }
}

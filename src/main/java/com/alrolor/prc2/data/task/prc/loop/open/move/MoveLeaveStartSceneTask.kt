/*
 * Moves the robot off its charging pile while a countdown runs, and shows a Compose screen for it.
 * onRun returns early when the task is paused or the robot is not charging. Otherwise it starts
 * two coroutines. A counting coroutine redraws the scene on each tick. An async call asks
 * RobotManager to leave the pile, and whichever ends first decides the Result. Both a timeout and
 * a user pause cancel leaveChargeJob, and the shared isTimeout flag tells the two cases apart.
 */
package com.alrolor.prc2.data.task.prc.loop.open.move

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
import com.alrolor.prc2.data.RobotManager
import com.alrolor.prc2.data.SetupManager
import com.alrolor.prc2.data.task.PrcCompose
import com.alrolor.prc2.data.task.SceneTask
import com.alrolor.prc2.data.task.lp
import com.alrolor.prc2.data.task.lpToSp
import com.alrolor.prc2.data.task.prc.SystemMainText
import com.alrolor.prc2.data.task.prc.SystemProgressBar
import com.alrolor.prc2.data.task.prc.SystemProgressText
import com.alrolor.prc2.data.task.prc.SystemSubText
import com.alrolor.prc2.view.scene.SceneView
import java.util.concurrent.CancellationException
import kotlinx.coroutines.Deferred
import kotlinx.coroutines.async
import kotlinx.coroutines.coroutineScope
import kotlinx.coroutines.launch

/**
 * tryCount counts from zero; the screen shows it plus one against leaveShowFailSceneTryCountMax.
 */
class MoveLeaveStartSceneTask(
    private val tryCount: Int,
) : SceneTask() {

    /**
     * Ok is returned only when the robot was already off the charger; a finished leave attempt is
     * wrapped in LeaveChargeResult, whatever RobotManager reports.
     */
    sealed class Result {
        data object UserAbort : Result()
        data object Ok : Result()
        data object Timeout : Result()
        class LeaveChargeResult(val leaveChargePileResult: RobotManager.LeaveChargePileResult) : Result()
    }

    override val timeoutSec: Int = SetupManager.Open.Move.leaveStartSceneTimeoutSec

    /**
     * Assigned inside onRun, and cancelled both by the counting coroutine and by onPause.
     */
    private lateinit var leaveChargeJob: Deferred<RobotManager.LeaveChargePileResult>

    override suspend fun onRun(): Result {
        // 일시중지된 경우 바로 종료한다.
        if (isPause()) return Result.UserAbort

        // 이미 충전중이 아닌 경우 바로 성공으로 간주하고 종료한다.
        if (RobotManager.isChargingSf.value == false) return Result.Ok

        // Only the counting coroutine sets this, just before it cancels the leave job, so the
        // catch below can read it.
        var isTimeout = false
        return coroutineScope {
            // When runCountJob returns, the countdown has run out.
            val countJob = launch {
                runCountJob { updateView() }

                // 카운트가 만료된 경우 분리 Job을 정지시킨다.
                isTimeout = true
                leaveChargeJob.cancel()
            }

            // Runs concurrently with the countdown inside the same coroutineScope, so onRun waits
            // for both children.
            leaveChargeJob = async {
                RobotManager.leaveChargePile(
                    SetupManager.Open.Move.leaveChargePileSpeed,
                    SetupManager.Open.Move.leaveChargePileDistance,
                )
            }

            try {
                // await throws CancellationException once leaveChargeJob has been cancelled, by
                // either the timeout or a pause.
                Result.LeaveChargeResult(leaveChargePileResult = leaveChargeJob.await())
            } catch (e: CancellationException) {
                // If isTimeout is still false, the cancel came from onPause, so it counts as a
                // user abort.
                if (isTimeout) Result.Timeout else Result.UserAbort
            } finally {
                // Stops the countdown after the leave call settles, so it cannot later set
                // isTimeout or redraw the scene.
                countJob.cancel()
            }
        }
    }

    /**
     * Called on every count tick, so the screen's countSec follows the countdown.
     */
    private fun updateView() {
        setSceneView(
            SceneView.MoveLeaveStart(
                tryCount = tryCount,
                tryCountMax = SetupManager.Open.Move.leaveShowFailSceneTryCountMax,
                countSec = countSec,
                onPause = { onPause() },
            ),
        )
    }

    /**
     * RobotManager has no call that stops leaving the pile, so only the wait is cancelled.
     */
    private fun onPause() {
        leaveChargeJob.cancel()
    }

    /**
     * Only entering pause cancels the move; resuming does nothing here.
     */
    override fun onPause(isPause: Boolean) {
        if (isPause) onPause()
    }
}

@Composable
fun MoveLeaveStartSceneScreen(
    sceneView: SceneView.MoveLeaveStart
) {

    Box(
        modifier = Modifier.lp(0, 0, PrcCompose.bg_width, PrcCompose.bg_height),
        contentAlignment = Alignment.TopStart
    ) {
        val mContext = LocalContext.current

        // Builds an android.resource URI from the package name and the raw resource id.
        val videoPath = "android.resource://${mContext.packageName}/${R.raw.move_mp4}"
        AndroidView(
            factory = { context ->
                VideoView(context).apply {
                    setVideoPath(videoPath)
                    // Looping can only be set on the MediaPlayer passed in once the video is
                    // prepared.
                    setOnPreparedListener { it.isLooping = true }
                    start()
                }
            },
            modifier = Modifier.fillMaxSize()
        )
        val annotatedText = buildAnnotatedString {
            append("충전기에서 나오는 중입니다.")
            withStyle(
                style = SpanStyle(
                    fontSize = 40.lpToSp()
                )
            ) {
                // For example, tryCount 0 with a max of 3 shows "(1/3)".
                append("(${sceneView.tryCount + 1}/${sceneView.tryCountMax})\n")
            }
            append("잠시만 뒤로 물러서 주세요.")

        }
        SystemMainText(annotatedText)
        SystemProgressBar {
            CircularProgressIndicator(
                modifier = Modifier.fillMaxSize(),
                color = Color.White
            )
        }
        SystemProgressText(sceneView.countSec)
        SystemSubText("화면을 터치하면 로봇을 멈출 수 있습니다.")
    }
    //전체 클릭 오브젝트
    Box(
        modifier = Modifier
            .fillMaxSize()
            // 전체 화면 클릭 리스너
            .clickable {
                // Drawn after the content box, this box fills the screen on top of it. A tap
                // anywhere cancels the leave job, and onRun then returns UserAbort.
                sceneView.onPause()
            },
        contentAlignment = Alignment.TopStart) {

    }
}

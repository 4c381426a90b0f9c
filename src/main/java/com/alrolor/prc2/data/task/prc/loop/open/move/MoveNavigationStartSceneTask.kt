/*
 * Runs one navigation attempt toward a destination point and draws its progress screen. onRun
 * first checks pause and location state, then, inside one coroutine scope, launches a countdown
 * job beside an async navigation call, and whichever finishes first decides the Result. Countdown
 * expiry and a screen touch both cancel the navigation Deferred and stop the robot. The shared
 * isTimeout flag tells the two cases apart. The composable shows a looping video, the destination
 * with the attempt number and remaining seconds, and a full-screen touch layer that calls back
 * into the task's pause handler.
 */
package com.alrolor.prc2.data.task.prc.loop.open.move

import android.widget.VideoView
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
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
import com.alrolor.prc2.data.task.prc.loop.open.OpenCompose
import com.alrolor.prc2.view.scene.SceneView
import java.util.concurrent.CancellationException
import kotlinx.coroutines.Deferred
import kotlinx.coroutines.async
import kotlinx.coroutines.coroutineScope
import kotlinx.coroutines.launch

class MoveNavigationStartSceneTask(
    private val destPoi: String,
    private val tryCount: Int,
) : SceneTask() {

    /**
     * Outcomes of one attempt: only StartNavigationResultResult carries the robot's own answer,
     * while the others come from the checks or from cancellation in onRun.
     */
    sealed class Result {
        data object AlreadyInLocation : Result()
        data object UserAbort : Result()
        data object NotExistPoi : Result()
        data object Timeout : Result()
        class StartNavigationResultResult(val startNavigationResult: RobotManager.StartNavigationResult) : Result()
    }

    override val timeoutSec: Int = SetupManager.Robot.startNavigationTimeoutSec

    /**
     * Cancelling this Deferred makes await in onRun throw CancellationException, which onRun turns
     * into Timeout or UserAbort.
     */
    private lateinit var startNavigationJob: Deferred<RobotManager.StartNavigationResult>

    override suspend fun onRun(): Result {
        // 일시중지된 경우 바로 종료한다.
        if (isPause()) return Result.UserAbort

        // Being at the destination is tested before its existence, so a point the robot already
        // stands on yields AlreadyInLocation.
        if (RobotManager.isRobotInLocations(destPoi)) return Result.AlreadyInLocation
        if (!RobotManager.isRobotExistLocations(destPoi)) return Result.NotExistPoi

        // Only the countdown path sets this, and the pause path leaves it false, which is how the
        // catch block tells expiry from a touch.
        var isTimeout = false
        // coroutineScope returns only after its children end, so countJob must be cancelled in
        // finally when navigation finishes first.
        return coroutineScope {
            val countJob = launch {
                runCountJob { updateView() }

                // 카운트가 만료된 경우 네비게이션 Job과 로봇을 정지시킨다.
                isTimeout = true
                startNavigationJob.cancel()
                RobotManager.stopNavigation()
            }

            startNavigationJob = async {
                // The setting is in seconds and converted to milliseconds; the speeds are Float settings.
                RobotManager.startNavigation(
                    destPoi,
                    SetupManager.Robot.startNavigationTimeoutSec * 1000L,
                    SetupManager.Robot.startNavigationLinearSpeed.toDouble(),
                    SetupManager.Robot.startNavigationAngularSpeed.toDouble(),
                )
            }

            try {
                // If navigation completes before the countdown, its result is wrapped as is and
                // the finally block stops the countdown.
                Result.StartNavigationResultResult(startNavigationResult = startNavigationJob.await())
            } catch (e: CancellationException) {
                // On the JVM, the coroutine CancellationException is a typealias of this
                // java.util.concurrent class, so this catch sees the cancelled await; for example,
                // expiry gives Timeout and a touch gives UserAbort.
                if (isTimeout) Result.Timeout else Result.UserAbort
            } finally {
                countJob.cancel()
            }
        }
    }

    /**
     * Builds a fresh SceneView on each call with the current countSec, and its onPause lambda
     * routes screen touches to the private onPause below.
     */
    private fun updateView() {
        setSceneView(
            SceneView.MoveNavigationStart(
                destPoi = destPoi,
                tryCount = tryCount,
                tryCountMax = SetupManager.Open.Move.navigationShowFailSceneTryCountMax,
                countSec = countSec,
                onPause = { onPause() },
            ),
        )
    }

    /**
     * The wait is cancelled before the robot is stopped, so the stop reads as a user abort.
     */
    private fun onPause() {
        startNavigationJob.cancel()
        RobotManager.stopNavigation()
    }

    /**
     * Only the switch into pause acts; resuming does nothing here.
     */
    override fun onPause(isPause: Boolean) {
        if (isPause) onPause()
    }
}

/**
 * Draws the MoveNavigationStart scene and takes touches on top of it.
 */
@Composable
fun MoveNavigationStartSceneScreen(sceneView: SceneView.MoveNavigationStart) {
    Box(modifier = Modifier.lp(0, 0, PrcCompose.bg_width, PrcCompose.bg_height), contentAlignment = Alignment.TopStart) {
        val context = LocalContext.current
        // The android.resource URI is built from the package name and the raw resource id of the
        // video.
        val videoPath = "android.resource://" + context.packageName + "/" + R.raw.move_mp4
        AndroidView(
            factory = remember(videoPath) {
                { ctx ->
                    VideoView(ctx).apply {
                        setVideoPath(videoPath)
                        // Looping is set in the prepared callback because the MediaPlayer is only
                        // handed over there.
                        setOnPreparedListener { it.isLooping = true }
                        start()
                    }
                }
            },
            modifier = Modifier.fillMaxSize(),
        )
        SystemMainText(
            buildAnnotatedString {
                withStyle(style = SpanStyle(color = OpenCompose.highlightTextColor)) {
                    append(sceneView.destPoi)
                }
                append("(으)로 이동 중입니다.\n지나갈 수 있도록 도와주세요.")
                withStyle(style = SpanStyle(fontSize = 40.lpToSp())) {
                    // tryCount is shown one-based, so tryCount 0 with tryCountMax 3 reads "(1/3)".
                    append("(${sceneView.tryCount + 1}/${sceneView.tryCountMax})\n")
                }
            },
        )
        SystemProgressBar {
            CircularProgressIndicator(
                modifier = Modifier.fillMaxSize(),
                color = Color.White
            )
        }
        SystemProgressText(sceneView.countSec)
        SystemSubText("화면을 터치하면 로봇을 멈출 수 있습니다.")
    }
    // Full-screen touch layer that pauses the robot
    Box(modifier = Modifier
        .fillMaxSize()
        .clickable(onClick = remember(sceneView) {
            {
                // Calls the task's onPause, which cancels navigation and stops the robot without
                // setting isTimeout.
                sceneView.onPause.invoke()
            }
        })) {}
}

/*
 * Shows promotion videos full screen while the robot patrols numbered points, and returns
 * whichever condition ends the promote scene first. The composable plays numbered video files from
 * external storage one after another and reports a tap through the scene view's onPause. onRun
 * starts three child coroutines that all send to one channel: the operating-state poll, the mode
 * watcher and the patrol loop. The first Result received is returned, and then all three jobs are
 * cancelled. onBegin hides captions, and onEnd shows them again and stops navigation.
 */
package com.alrolor.prc2.data.task.prc.loop.open.promote

import android.os.Environment
import android.widget.VideoView

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.viewinterop.AndroidView

import com.alrolor.prc2.view.scene.SceneView
import com.alrolor.prc2.data.RobotManager
import com.alrolor.prc2.data.SetupManager
import com.alrolor.prc2.data.mode.ModeManager
import com.alrolor.prc2.data.mode.PromoteModeManager
import com.alrolor.prc2.data.operation.OperationCheckerManager
import com.alrolor.prc2.data.operation.OperationManager
import com.alrolor.prc2.data.task.SceneTask
import com.alrolor.prc2.view.caption.CaptionManager
import kotlinx.coroutines.channels.Channel
import kotlinx.coroutines.coroutineScope
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

@Composable
fun PromoteRunningSceneScreen(
    sceneView: SceneView.PromoteRunning
) {
    // remember has no key, so a later sceneView with other index or count values does not reset
    // these states.
    var index by remember {
        mutableIntStateOf(sceneView.videoIndex)
    }

    var count by remember {
        mutableIntStateOf(sceneView.videoCount)
    }

    AndroidView(
        factory = { context ->
            VideoView(context).apply {
                // File names are 1-based: index 0 plays promote_1.mp4.
                setVideoPath(Environment.getExternalStorageDirectory().path + "/prc2/promote_${index + 1}.mp4")
                setOnPreparedListener {
                    // Looping must stay off so the completion listener fires and the next file can
                    // be loaded.
                    it.isLooping = false
                }
                // Play the next promotion video in turn once the current one ends
                setOnCompletionListener {
                    // Wraps around: with count 3, index 2 goes back to 0. A count of 0 stays at 0.
                    index = if (count > 0) (index + 1) % count else 0
                    setVideoPath(Environment.getExternalStorageDirectory().path + "/prc2/promote_${index + 1}.mp4")
                    start()
                }
                start()
            }

        },
        modifier = Modifier
            .fillMaxSize()
            .clickable {
                // A tap anywhere on the video calls the scene's pause callback, which for this
                // task sends Pause(User).
                sceneView.onPause()
            }
    )
}

class PromoteRunningSceneTask : SceneTask() {

    /**
     * Only read here, so every published view starts from the first video.
     */
    private var videoIndex: Int = 0

    sealed class Result {
        class Pause(val reason: Reason) : Result() {
            sealed class Reason {
                class StartNavigationError(val poi: String, val reason: RobotManager.StartNavigationResult) : Reason()
                data object Charging : Reason()
                data object User : Reason()
            }
        }
        data object Close : Result()
        data object ModeChange : Result()
    }

    /**
     * This is a rendezvous channel, so send suspends until onRun receives. Only the first result
     * is taken, and later senders stay suspended until their job is cancelled.
     */
    private val resultChannel = Channel<Result>()

    /**
     * Only a pause request ends the run; false is ignored.
     */
    override fun onPause(isPause: Boolean) {
        if (isPause) {
            onPause()
        }
    }

    override fun onBegin() {
        CaptionManager.setIsShow(false)
    }

    override fun onEnd() {
        CaptionManager.setIsShow(true)
        RobotManager.stopNavigation()
    }

    override suspend fun onRun(): Result = coroutineScope {
        // OperationCheckerManager 감시 Job (상태 값이 있고 닫힌 경우에만, 연장 중이 아니면 Close로 처리한다.)
        val operationCheckJob = launch {
            while (true) {
                // A null state is treated as open, so it does not close the scene.
                val isClosed = OperationCheckerManager.stateSf.value?.isOpen == false
                if (isClosed && !OperationManager.isExtend()) {
                    resultChannel.send(Result.Close)
                }
                // Polls every 500 ms.
                delay(500)
            }
        }
        // ModeManager 감시 Job
        val modeJob = launch {
            ModeManager.modeSf.collect {
                if (it != ModeManager.Mode.PROMOTE) {
                    resultChannel.send(Result.ModeChange)
                }
            }
        }
        // Patrol Job
        val patrolJob = launch {
            while (true) {
                // Waits before each move; for example, patrolStaySec 30 gives 30000 ms.
                delay(PromoteModeManager.patrolStaySec * 1000L)
                // Point names use a 1-based suffix, so index 0 names point 1.
                val poi = "순찰${PromoteModeManager.index + 1}"
                // Navigation is skipped when the robot is already at the point.
                if (!RobotManager.isRobotInLocations(poi)) {
                    // While charging, the scene pauses instead of leaving the charger.
                    if (RobotManager.isChargingSf.value == true) {
                        resultChannel.send(Result.Pause(Result.Pause.Reason.Charging))
                    } else {
                        val r = RobotManager.startNavigation(
                            "순찰${PromoteModeManager.index + 1}",
                            SetupManager.Robot.startNavigationTimeoutSec * 1000L,
                            SetupManager.Robot.startNavigationLinearSpeed.toDouble(),
                            SetupManager.Robot.startNavigationAngularSpeed.toDouble(),
                        )
                        // Result and OnError always pause with the point name and the raw result.
                        // Any other variant lets the loop go on.
                        when (r) {
                            is RobotManager.StartNavigationResult.Result -> {
                                resultChannel.send(Result.Pause(Result.Pause.Reason.StartNavigationError(poi, r)))
                            }

                            is RobotManager.StartNavigationResult.OnResult -> {
                                // Only status 1 counts as success; any other status pauses the
                                // patrol.
                                if (r.status != 1) {
                                    resultChannel.send(Result.Pause(Result.Pause.Reason.StartNavigationError(poi, r)))
                                }
                            }

                            is RobotManager.StartNavigationResult.OnError -> {
                                resultChannel.send(Result.Pause(Result.Pause.Reason.StartNavigationError(poi, r)))
                            }

                            else -> {}
                        }
                    }
                }
                // This is reached only when no pause was sent, because a sent pause ends onRun and
                // cancels this job. For example, with patrolCount 3, index 2 wraps to 0. A count
                // of 0 avoids the modulo and resets the index to 0.
                if (PromoteModeManager.patrolCount > 0) {
                    PromoteModeManager.index = (PromoteModeManager.index + 1) % PromoteModeManager.patrolCount
                } else {
                    PromoteModeManager.index = 0
                }
            }
        }
        // The view is published before waiting, so the video shows while the jobs run.
        updateView()
        try {
            // 결과 대기
            return@coroutineScope resultChannel.receive()
        } finally {
            // These lines run whether receive returns or onRun is cancelled. They also release
            // jobs still suspended in send.
            patrolJob.cancel()
            modeJob.cancel()
            operationCheckJob.cancel()
        }
    }

    private fun updateView() {
        setSceneView(
            SceneView.PromoteRunning(
                videoIndex,
                PromoteModeManager.videoCount,
                onPause = {
                    onPause()
                },
                onComplete = {

                }
            )
        )
    }

    private fun onPause() {
        // Sends from a new coroutine because send suspends until onRun receives. If
        // taskCoroutineScope is null, nothing is sent.
        taskCoroutineScope?.launch {
            resultChannel.send(Result.Pause(Result.Pause.Reason.User))
        }
    }
}

/*
 * Shows the pending-close scene and waits for the first result. START_REST comes from the count
 * job finishing or the stop button, and SKIP_REST from the skip button or the checker reporting
 * open. Battery, charging and checker flows each redraw the view when they emit. The first value
 * received ends onRun, which then cancels every watcher job.
 */
package com.alrolor.prc2.data.task.prc.loop.open

import androidx.compose.runtime.Composable
import com.alrolor.prc2.R
import com.alrolor.prc2.data.RobotManager
import com.alrolor.prc2.data.SetupManager
import com.alrolor.prc2.data.operation.OperationCheckerManager
import com.alrolor.prc2.data.task.PrcImageBg
import com.alrolor.prc2.data.task.SceneTask
import com.alrolor.prc2.data.task.prc.SystemButton1
import com.alrolor.prc2.data.task.prc.SystemButton2
import com.alrolor.prc2.data.task.prc.SystemMainText
import com.alrolor.prc2.data.task.prc.loop.rest.RestChargeBatteryLevel
import com.alrolor.prc2.data.task.prc.loop.rest.RestOperationCheckerStateView
import com.alrolor.prc2.view.scene.SceneView
import kotlinx.coroutines.channels.Channel
import kotlinx.coroutines.coroutineScope
import kotlinx.coroutines.launch

class OpenShowCloseSceneTask : SceneTask() {
    enum class Result {
        START_REST,
        SKIP_REST
    }

    override val timeoutSec = SetupManager.Open.openShowCloseSceneTimeoutSec

    /**
     * Channel() is a rendezvous channel, so each send suspends until onRun's single receive takes
     * it.
     */
    private val resultChannel = Channel<Result>()

    suspend fun patrol() {

    }

    override suspend fun onRun() = coroutineScope {
        // When runCountJob returns, the task resolves to START_REST.
        val countJob = launch {
            runCountJob { updateView() }
            resultChannel.send(Result.START_REST)
        }

        val batteryLevelJob = launch {
            RobotManager.batteryLevelSf.collect { updateView() }
        }

        val chargingJob = launch {
            RobotManager.isChargingSf.collect { updateView() }
        }

        val operationCheckerJob = launch {
            OperationCheckerManager.stateSf.collect {
                updateView()

                // A null or closed state only redraws; only an open state sends SKIP_REST.
                if (it?.isOpen == true) {
                    resultChannel.send(Result.SKIP_REST)
                }
            }
        }

        // StateFlow collection never completes by itself, so the finally block cancels the
        // watchers on both normal return and cancellation.
        try {
            resultChannel.receive()
        } finally {
            operationCheckerJob.cancel()
            countJob.cancel()
            chargingJob.cancel()
            batteryLevelJob.cancel()
        }
    }

    private fun updateView() {
        // Missing battery data shows as 0 and not charging, but the checker state must be non-null
        // or the !! throws.
        val batteryLevel = RobotManager.batteryLevelSf.value ?: 0
        val isCharging = RobotManager.isChargingSf.value ?: false

        setSceneView(
            SceneView.OpenShowClose(
                batteryLevel = batteryLevel,
                isCharging = isCharging,
                countSec = countSec,
                onStartRest = { onStartRest() },
                onSkipRest = { onSkipRest() },
                operationCheckerState = OperationCheckerManager.stateSf.value!!
            )
        )
    }

    private fun onStartRest() {
        // Sending from the task scope lets a plain click callback use the suspending send; if the
        // scope is null, the click is ignored.
        taskCoroutineScope?.launch {
            resultChannel.send(Result.START_REST)
        }
    }

    private fun onSkipRest() {
        taskCoroutineScope?.launch {
            resultChannel.send(Result.SKIP_REST)
        }
    }
}

@Composable
fun OpenShowCloseSceneScreen(
    sceneView: SceneView.OpenShowClose
) {
    PrcImageBg(R.drawable.scene_rest) {
        SystemMainText("운영을 중단할 예정입니다.")
        RestChargeBatteryLevel(
            sceneView.batteryLevel,
            sceneView.isCharging
        )
        // The label embeds countSec, which refreshes each time updateView rebuilds the scene view.
        SystemButton1("운영 종료(${sceneView.countSec})", sceneView.onStartRest)
        // Skips the pending stop for now; operation continues.
        SystemButton2("지금은 건너 뜀", sceneView.onSkipRest)
        RestOperationCheckerStateView(sceneView.operationCheckerState)
    }
}

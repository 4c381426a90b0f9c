/*
 * Runs a rest-time scene that shows battery level, charging status, a countdown and the operation
 * checker state, then resolves to either starting or skipping opening. onRun launches collectors
 * that redraw the scene whenever battery, charging or operation state changes. Every possible
 * outcome funnels through one channel, and the first value received ends the task. The Composable
 * screen renders the resulting SceneView.RestShowClose, and its two buttons send back into that
 * channel.
 */
package com.alrolor.prc2.data.task.prc.loop.rest

import com.alrolor.prc2.data.RobotManager
import com.alrolor.prc2.data.SetupManager
import com.alrolor.prc2.data.operation.OperationCheckerManager
import com.alrolor.prc2.data.task.SceneTask
import com.alrolor.prc2.view.scene.SceneView
import kotlinx.coroutines.channels.Channel
import kotlinx.coroutines.coroutineScope
import kotlinx.coroutines.launch
import androidx.compose.runtime.Composable
import com.alrolor.prc2.R
import com.alrolor.prc2.data.task.PrcImageBg
import com.alrolor.prc2.data.task.prc.SystemButton1
import com.alrolor.prc2.data.task.prc.SystemButton2
import com.alrolor.prc2.data.task.prc.SystemMainText

class RestShowCloseSceneTask : SceneTask() {
    /**
     * START_OPEN is also sent when the countdown finishes, so opening starts if nobody presses
     * anything.
     */
    enum class Result { START_OPEN, SKIP_OPEN }

    override val timeoutSec: Int = SetupManager.Rest.restShowCloseSceneTimeoutSec
    /**
     * Created without a buffer, so each send suspends until onRun's single receive takes the
     * value.
     */
    private val resultChannel = Channel<Result>()

    // Waits for the first result: countdown end, a button press, or the operation state turning closed.
    override suspend fun onRun(): Result = coroutineScope {
        val countCollector = launch { runCountJob { updateView() }; resultChannel.send(Result.START_OPEN) }
        val batteryLevelCollector = launch { RobotManager.batteryLevelSf.collect { updateView() } }
        val chargingCollector = launch { RobotManager.isChargingSf.collect { updateView() } }
        val stateCollector = launch {
            OperationCheckerManager.stateSf.collect {
                updateView()
                // A null state is ignored; only a known state that is not open ends the task with
                // SKIP_OPEN.
                if (it != null && !it.isOpen) resultChannel.send(Result.SKIP_OPEN)
            }
        }
        try {
            resultChannel.receive()
        } finally {
            stateCollector.cancel()
            countCollector.cancel()
            chargingCollector.cancel()
            batteryLevelCollector.cancel()
        }
    }

    private fun updateView() {
        setSceneView(SceneView.RestShowClose(
            RobotManager.batteryLevelSf.value ?: 0,
            RobotManager.isChargingSf.value == true,
            countSec,
            { onStartOpen() },
            { onSkipOpen() },
            OperationCheckerManager.stateSf.value!!
        ))
    }

    private fun onStartOpen() {
        // The send runs in a new coroutine because the click callback is not a suspend function;
        // if taskCoroutineScope is null, the press does nothing.
        taskCoroutineScope?.launch {
            resultChannel.send(Result.START_OPEN)
        }
    }

    private fun onSkipOpen() {
        taskCoroutineScope?.launch {
            resultChannel.send(Result.SKIP_OPEN)
        }
    }
}

@Composable
fun RestShowCloseSceneScreen(sceneView: SceneView.RestShowClose) {
    PrcImageBg(R.drawable.scene_rest) {
        SystemMainText("운영을 시작할 예정입니다.")
        RestChargeBatteryLevel(sceneView.batteryLevel, sceneView.isCharging)
        SystemButton1("운영 시작(" + sceneView.countSec + ")", sceneView.onStartOpen)
        SystemButton2("지금은 건너 뜀", sceneView.onSkipOpen)
        RestOperationCheckerStateView(sceneView.operationCheckerState)
    }
}

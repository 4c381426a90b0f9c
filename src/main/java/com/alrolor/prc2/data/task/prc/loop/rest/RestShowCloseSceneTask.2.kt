package com.alrolor.prc2.data.task.prc.loop.rest

import com.alrolor.prc2.data.RobotManager
import com.alrolor.prc2.data.SetupManger
import com.alrolor.prc2.data.operation.OperationCheckerManager
import com.alrolor.prc2.data.task.SceneTask
import com.alrolor.prc2.view.scene.SceneView
import kotlinx.coroutines.channels.Channel
import kotlinx.coroutines.coroutineScope
import kotlinx.coroutines.launch

class RestShowCloseSceneTask : SceneTask() {
    enum class Result { START_OPEN, SKIP_OPEN }

    override val timeoutSec: Int = SetupManger.Rest.restShowCloseSceneTimeoutSec
    private val resultChannel = Channel<Result>()

    // Waits for the first result: countdown end, a button press, or the operation state turning closed.
    override suspend fun onRun(): Result = coroutineScope {
        val countCollector = launch { runCountJob { updateView() }; resultChannel.send(Result.START_OPEN) }
        val batteryLevelCollector = launch { RobotManager.batteryLevelSf.collect { updateView() } }
        val chargingCollector = launch { RobotManager.isChargingSf.collect { updateView() } }
        val stateCollector = launch {
            OperationCheckerManager.stateSf.collect {
                updateView()
                if (it != null && !it.isOpen()) resultChannel.send(Result.SKIP_OPEN)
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
        sceneView = SceneView.RestShowClose(
            RobotManager.batteryLevelSf.value ?: 0,
            RobotManager.isChargingSf.value == true,
            countSec,
            { onStartOpen() },
            { onSkipOpen() },
            OperationCheckerManager.stateSf.value!!
        )
    }

    private fun onStartOpen() {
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

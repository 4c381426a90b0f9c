package com.alrolor.prc2.data.task.prc.loop.open

import com.alrolor.prc2.data.RobotManager
import com.alrolor.prc2.data.SetupManger
import com.alrolor.prc2.data.operation.OperationCheckerManager
import com.alrolor.prc2.data.task.SceneTask
import com.alrolor.prc2.view.scene.SceneView
import kotlinx.coroutines.channels.Channel
import kotlinx.coroutines.coroutineScope
import kotlinx.coroutines.launch

class OpenShowCloseSceneTask : SceneTask() {
    enum class Result {
        START_REST,
        SKIP_REST
    }

    override val timeoutSec = SetupManger.Open.openShowCloseSceneTimeoutSec

    private val resultChannel = Channel<Result>()

    suspend fun patrol() {

    }

    override suspend fun onRun() = coroutineScope {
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

                if (it?.isOpen() == true) {
                    resultChannel.send(Result.SKIP_REST)
                }
            }
        }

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
        val batteryLevel = RobotManager.batteryLevelSf.value ?: 0
        val isCharging = RobotManager.isChargingSf.value ?: false

        setSceneView(
            SceneView.OpenShowClose(
                batteryLevel = batteryLevel,
                isCharging = isCharging,
                countSec = countSec,
                onStartRest = { onStartRest() },
                onSkipRest = { onSkipRest() },
                operationState = OperationCheckerManager.stateSf.value!!
            )
        )
    }

    private fun onStartRest() {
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

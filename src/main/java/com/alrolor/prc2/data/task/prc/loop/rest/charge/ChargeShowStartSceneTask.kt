package com.alrolor.prc2.data.task.prc.loop.rest.charge

import com.alrolor.prc2.data.RobotManager
import com.alrolor.prc2.data.SetupManger
import com.alrolor.prc2.data.operation.OperationCheckerManager
import com.alrolor.prc2.data.task.SceneTask
import com.alrolor.prc2.view.scene.SceneView
import kotlinx.coroutines.coroutineScope
import kotlinx.coroutines.launch
import kotlinx.coroutines.channels.Channel

class ChargeShowStartSceneTask: SceneTask() {

    enum class Result {
        OK, ABORT
    }

    override val timeoutSec = SetupManger.Rest.Charge.chargeShowStartSceneTimeoutSec
    /**
     * Rendezvous channel: only the first result sent is received, and later sends from clicks stay
     * suspended.
     */
    private val resultChannel = Channel<Result>()

    override suspend fun onRun(): Result = coroutineScope {

        val countJob = launch {
            runCountJob {
                updateView()
            }

            // An expired countdown resolves as OK, the same as pressing OK.
            resultChannel.send(Result.OK)
        }

        val ttsJob = launch {
            RobotManager.playText("충전을 시작합니다.", 0.7f)
        }

        val batteryLevelJob = launch {
            RobotManager.batteryLevelSf.collect {
                updateView()
            }
        }

        val operationJob = launch {
            OperationCheckerManager.stateSf.collect {
                updateView()
            }
        }

        // coroutineScope waits for its children, and the collect jobs never finish, so they must
        // be cancelled once a result arrives or onRun would never return.
        val result = try {
            resultChannel.receive()
        }
        finally {
            operationJob.cancel()

            countJob.cancel()
            batteryLevelJob.cancel()

            ttsJob.cancel()
        }

        return@coroutineScope result
    }

    /**
     * Throws if the battery level or operation state is still null.
     */
    private fun updateView() {
        setSceneView(SceneView.ChargeShowStart(
            batteryLevel = RobotManager.batteryLevelSf.value!!,
            count = countSec,
            onOk = ::onOk,
            onAbort = ::onAbort,
            operationState = OperationCheckerManager.stateSf.value!!
        ))
    }

    private fun onOk() {
        // Clicks are dropped while taskCoroutineScope is null.
        taskCoroutineScope?.launch {
            resultChannel.send(Result.OK)
        }
    }

    private fun onAbort() {
        taskCoroutineScope?.launch {
            resultChannel.send(Result.ABORT)
        }
    }
}

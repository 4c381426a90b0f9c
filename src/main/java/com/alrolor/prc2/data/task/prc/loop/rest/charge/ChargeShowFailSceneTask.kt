package com.alrolor.prc2.data.task.prc.loop.rest.charge

import com.alrolor.prc2.data.SetupManger
import com.alrolor.prc2.data.operation.OperationCheckerManager
import com.alrolor.prc2.data.task.SceneTask
import com.alrolor.prc2.view.scene.SceneView
import kotlinx.coroutines.channels.Channel
import kotlinx.coroutines.coroutineScope
import kotlinx.coroutines.launch

class ChargeShowFailSceneTask(
        private val tryCount: Int,
        private val reason: ChargeStartSceneTask.Result
) : SceneTask() {

    override val timeoutSec: Int = SetupManger.Rest.Charge.chargeShowFailSceneTimeoutSec

    private val resultChannel = Channel<Result>()

    override suspend fun onRun(): Result = coroutineScope {
        val countJob = launch {
            runCountJob { updateView() }
            // Once the countdown ends, retry on its own unless this was the last try.
            val result = if (tryCount < SetupManger.Rest.Charge.chargeShowFailSceneTryCountMax - 1)
                Result.RETRY
            else
                Result.ABORT

            resultChannel.send(result)
        }
        // Redraw whenever the operation state changes.
        val operationJob = launch { OperationCheckerManager.stateSf.collect { updateView() } }

        try {
            // Only the first result sent is returned, whichever comes first: the countdown or a
            // button. The channel is unbuffered, so each sender waits until it is received.
            val result = resultChannel.receive()
            // The collector never finishes by itself, so both jobs must be cancelled or
            // coroutineScope would never return.
            operationJob.cancel()
            countJob.cancel()
            result
        } catch (e: Throwable) {
            operationJob.cancel()
            countJob.cancel()
            throw e
        }
    }

    private fun updateView() {
        setSceneView(SceneView.ChargeShowFail(
                tryCount = tryCount,
                tryCountMax = SetupManger.Rest.Charge.chargeShowFailSceneTryCountMax,
                reason = reason,
                countSec = getCountSec(),
                onRetry = { onRetry() },
                onStay = { onStay() },
                onAbort = { onAbort() },
                operationCheckState = OperationCheckerManager.stateSf.value!!
        ))
    }

    private fun onRetry() {
        // If there is no task scope, the tap is ignored.
        getTaskCoroutineScope()?.launch { resultChannel.send(Result.RETRY) }
    }

    private fun onStay() {
        getTaskCoroutineScope()?.launch { resultChannel.send(Result.STAY) }
    }

    private fun onAbort() {
        getTaskCoroutineScope()?.launch { resultChannel.send(Result.ABORT) }
    }

    enum class Result {
        RETRY,
        STAY,
        ABORT,
    }
}

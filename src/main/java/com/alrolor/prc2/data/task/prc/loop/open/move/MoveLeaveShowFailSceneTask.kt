package com.alrolor.prc2.data.task.prc.loop.open.move

import com.alrolor.prc2.data.SetupManger
import com.alrolor.prc2.data.task.SceneTask
import com.alrolor.prc2.view.scene.SceneView
import kotlinx.coroutines.channels.Channel
import kotlinx.coroutines.coroutineScope
import kotlinx.coroutines.launch

class MoveLeaveShowFailSceneTask(
    private val tryCount : Int,
    private val reason :  MoveLeaveStartSceneTask.Result,
) : SceneTask() {
    enum class Result {
        RETRY,
        STAY,
        ABORT
    }

    override val timeoutSec: Int = SetupManger.Open.Move.leaveShowFailSceneTimeoutSec

    /**
     * Unbuffered: onRun takes only the first result sent, from either the countdown or a button.
     */
    private val resultChannel = Channel<Result>()

    override suspend fun onRun() : Result {
        return coroutineScope {
            // When the countdown ends, retry automatically unless this was the last allowed try
            val countJob = launch {
                runCountJob { updateView() }
                resultChannel.send(
                    if(tryCount >= SetupManger.Open.Move.leaveShowFailSceneTryCountMax - 1) {
                        Result.ABORT
                    } else {
                        Result.RETRY
                    }
                )
            }
            try {
                resultChannel.receive()
            } finally {
                // coroutineScope waits for its children, so without this a button answer would
                // leave onRun waiting on the countdown.
                countJob.cancel()
            }
        }
    }

    private fun updateView() {
        setSceneView(
            SceneView.MoveLeaveShowFail(
                tryCount =  tryCount,
                tryCountMax = SetupManger.Open.Move.leaveShowFailSceneTryCountMax,
                reason = reason,
                remainSec = countSec,
                onRetry = ::onRetry,
                onStay = ::onStay,
                onAbort = ::onAbort
            )
        )
    }

    private fun onRetry() {
        // Sending suspends, so it runs in a coroutine; with no task scope the tap is dropped.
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

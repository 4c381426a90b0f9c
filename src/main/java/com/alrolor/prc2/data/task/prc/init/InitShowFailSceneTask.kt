/*
 * Runs the init-failure scene and suspends until a result arrives on a shared channel. A countdown
 * job publishes the scene view with the current seconds, then sends a default result when the
 * countdown finishes. The retry and stay callbacks send their own result through the task scope.
 * The first result received is returned.
 */
package com.alrolor.prc2.data.task.prc.init

import com.alrolor.prc2.data.SetupManager
import com.alrolor.prc2.data.task.SceneTask
import com.alrolor.prc2.view.scene.SceneView
import kotlinx.coroutines.channels.Channel
import kotlinx.coroutines.coroutineScope
import kotlinx.coroutines.launch

class InitShowFailSceneTask(private val tryCount: Int): SceneTask() {

    enum class Result {
        RETRY,
        STAY,
    }

    override val timeoutSec: Int = SetupManager.Init.initShowFailSceneTimeoutSec

    private val resultChannel = Channel<Result>()

    override suspend fun onRun(): Result {
        return coroutineScope {
            val job = launch {
                runCountJob {
                    setSceneView(SceneView.InitShowFail(tryCount, SetupManager.Init.initTryMaxCount, countSec, ::onRetry, ::onStay))
                }
                // Countdown expired: retry while attempts remain, otherwise stay
                resultChannel.send(
                    if (tryCount < SetupManager.Init.initTryMaxCount - 1) {
                        Result.RETRY
                    } else {
                        Result.STAY
                    }
                )
            }
            try {
                resultChannel.receive()
            } finally {
                // Cancelling in finally stops the countdown once any result arrives or the wait is
                // cancelled, so no late default result is sent after the scene ends.
                job.cancel()
            }
        }
    }

    private fun onRetry() {
        taskCoroutineScope?.launch {
            resultChannel.send(Result.RETRY)
        }
    }

    private fun onStay() {
        taskCoroutineScope?.launch {
            resultChannel.send(Result.STAY)
        }
    }
}

package com.alrolor.prc2.data.task.prc.loop.open.move

import com.alrolor.prc2.data.SetupManger
import com.alrolor.prc2.data.task.SceneTask
import com.alrolor.prc2.view.scene.SceneView
import kotlinx.coroutines.channels.Channel
import kotlinx.coroutines.coroutineScope
import kotlinx.coroutines.launch

class MoveNavigationShowFailSceneTask(private val destPoi: String, private val tryCount: Int, private val reason: MoveNavigationStartSceneTask.Result) :
    SceneTask() {
    enum class Result {
        RETRY,
        STAY,
        ABORT
    }

    /**
     * The countdown and both buttons send here, and onRun returns whichever result is received
     * first.
     */
    private val resultChannel = Channel<Result>()
    override val timeoutSec: Int = SetupManger.Open.Move.navigationShowFailSceneTimeoutSec

    override suspend fun onRun(): Result = coroutineScope {
        // When the countdown runs out, retry while tries remain, otherwise abort.
        val countJob = launch {
            runCountJob { updateView() }
            // With a max of 3, tryCount 0 and 1 give RETRY, while tryCount 2 gives ABORT.
            val result = if (tryCount < SetupManger.Open.Move.navigationShowFailSceneTryCountMax - 1) {
                Result.RETRY
            } else {
                Result.ABORT
            }
            resultChannel.send(result)
        }

        try {
            resultChannel.receive()
        } finally {
            // Stops the countdown once any result arrives, so a button press ends further view
            // updates and the timeout send.
            countJob.cancel()
        }
    }

    private fun updateView() {
        sceneView = SceneView.MoveNavigationShowFail(
            destPoi, tryCount, SetupManger.Open.Move.navigationShowFailSceneTryCountMax, reason, countSec, { onRetry() }, { onAbort() }
        )
    }

    private fun onRetry() {
        taskCoroutineScope?.launch {
            resultChannel.send(Result.RETRY)
        }
    }

    private fun onAbort() {
        taskCoroutineScope?.launch {
            resultChannel.send(Result.ABORT)
        }
    }
}

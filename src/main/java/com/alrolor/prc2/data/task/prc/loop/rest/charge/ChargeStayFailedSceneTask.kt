/*
 * Shows the failed-charge scene until the user picks restart or abort, and returns that choice.
 * onRun publishes the view, republishes it on every operation checker state emission, and waits on
 * an unbuffered channel fed by the button callbacks.
 */
package com.alrolor.prc2.data.task.prc.loop.rest.charge

import com.alrolor.prc2.data.operation.OperationCheckerManager
import com.alrolor.prc2.data.task.SceneTask
import com.alrolor.prc2.view.scene.SceneView
import kotlinx.coroutines.channels.Channel
import kotlinx.coroutines.coroutineScope
import kotlinx.coroutines.launch

class ChargeStayFailedSceneTask : SceneTask() {

    enum class Result {
        RESTART, ABORT,
    }

    private val resultChannel = Channel<Result>()

    override suspend fun onRun(): Result = coroutineScope {
        updateView()

        // Refresh the scene whenever the operation checker state changes
        val operationJob = launch {
            OperationCheckerManager.stateSf.collect {
                updateView()
            }
        }

        try {
            // The first value sent becomes onRun's result.
            resultChannel.receive()
        } finally {
            // coroutineScope waits for its children, so the collector must be cancelled before
            // onRun can return.
            operationJob.cancel()
        }
    }

    private fun updateView() {
        // The !! requires stateSf to already hold a value; null throws here.
        setSceneView(SceneView.ChargeStayFailed(
            onRestart = ::onRestart,
            onAbort = ::onAbort,
            operationCheckerState = OperationCheckerManager.stateSf.value!!,
        ))
    }

    private fun onRestart() {
        // A null task scope drops the click; launch keeps the send from blocking the caller.
        taskCoroutineScope?.launch {
            resultChannel.send(Result.RESTART)
        }
    }

    private fun onAbort() {
        taskCoroutineScope?.launch {
            resultChannel.send(Result.ABORT)
        }
    }
}

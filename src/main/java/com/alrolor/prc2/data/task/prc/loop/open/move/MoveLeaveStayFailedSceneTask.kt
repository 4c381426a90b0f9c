/*
 * Shows the leave-charger failure scene and suspends onRun until the user picks restart or abort,
 * then returns that choice. The button callbacks send into a rendezvous channel, so each send
 * waits until onRun is receiving.
 */
package com.alrolor.prc2.data.task.prc.loop.open.move

import com.alrolor.prc2.data.task.SceneTask
import com.alrolor.prc2.view.scene.SceneView
import kotlinx.coroutines.channels.Channel
import kotlinx.coroutines.coroutineScope
import kotlinx.coroutines.launch

class MoveLeaveStayFailedSceneTask() : SceneTask() {
    private val resultChannel = Channel<Result>()

    enum class Result {
        RESTART,
        ABORT
    }

    override suspend fun onRun(): Result {

        return coroutineScope {
            setSceneView(SceneView.MoveLeaveStayFailed(
                onRestart = {
                    onRestart()
                },
                onAbort = {
                    onAbort()
                }
            ))

            // Suspends until the user picks restart or abort
            resultChannel.receive()
        }
    }

    internal fun onRestart() {
        // If taskCoroutineScope is null, no coroutine starts and the click is dropped; launching
        // keeps the UI callback from suspending.
        taskCoroutineScope?.launch {
            resultChannel.send(Result.RESTART)
        }
    }

    internal fun onAbort() {
        taskCoroutineScope?.launch {
            resultChannel.send(Result.ABORT)
        }
    }
}

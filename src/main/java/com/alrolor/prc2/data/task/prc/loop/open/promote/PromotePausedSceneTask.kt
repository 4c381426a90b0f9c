package com.alrolor.prc2.data.task.prc.loop.open.promote

import com.alrolor.prc2.data.mode.ModeManager
import com.alrolor.prc2.data.mode.PromoteModeManager
import com.alrolor.prc2.data.operation.OperationCheckerManager
import com.alrolor.prc2.data.operation.OperationManager
import com.alrolor.prc2.data.task.SceneTask
import com.alrolor.prc2.view.scene.SceneView
import kotlinx.coroutines.delay
import kotlinx.coroutines.channels.Channel
import kotlinx.coroutines.coroutineScope
import kotlinx.coroutines.launch

class PromotePausedSceneTask(private val reason: PromoteRunningSceneTask.Result.Pause.Reason) : SceneTask() {
    override val timeoutSec = PromoteModeManager.promotePausedSceneTaskTimeoutSec

    /**
     * Rendezvous channel: each send suspends until receive, so only the first of countdown,
     * operation check, mode change or retry ends the pause, and any other sender stays suspended
     * until cancelled.
     */
    private val resultChannel: Channel<Unit> = Channel()

    override suspend fun onRun() {
        coroutineScope {
            val countJob = launch {
                runCountJob {
                    updateView()
                }

                resultChannel.send(Unit)
            }

            // Ends the pause once operation hours are closed and not extended.
            val operationCheckerJob = launch {
                do {
                    // A null state is not equal to false, so an unknown operation state never ends
                    // the pause.
                    if (OperationCheckerManager.stateSf.value?.isOpen() == false && !OperationManager.isExtend()) {
                        resultChannel.send(Unit)
                    }

                    delay(500)
                } while (true)
            }

            val modeJob = launch {
                ModeManager.modeSf.collect {
                    if (it != ModeManager.Mode.PROMOTE) {
                        resultChannel.send(Unit)
                    }
                }
            }

            // The jobs must be cancelled because the checker loop never exits, so coroutineScope
            // would otherwise never return.
            try {
                resultChannel.receive()
            } finally {
                modeJob.cancel()
                operationCheckerJob.cancel()
                countJob.cancel()
            }
        }
    }

    private fun updateView() {
        sceneView = SceneView.PromotePaused(
            reason = reason,
            countSec = countSec,
            onRetry = ::onRetry,
            onAbort = ::onAbort,
        )
    }

    private fun onRetry() {
        // send suspends, so this non-suspending view callback launches it in the task scope.
        taskCoroutineScope?.launch {
            resultChannel.send(Unit)
        }
    }

    private fun onAbort() {
        resetElapseSec()
    }
}

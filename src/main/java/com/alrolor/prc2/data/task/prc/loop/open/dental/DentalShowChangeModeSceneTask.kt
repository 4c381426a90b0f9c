/*
 * Shows the change-mode scene and returns when the user confirms or the countdown ends. Each tick
 * republishes the view with the current seconds, and both exits send to one channel whose first
 * value ends the run.
 */
package com.alrolor.prc2.data.task.prc.loop.open.dental

import com.alrolor.prc2.data.mode.DentalModeManager
import com.alrolor.prc2.data.task.SceneTask
import com.alrolor.prc2.view.scene.SceneView
import kotlinx.coroutines.channels.Channel
import kotlinx.coroutines.coroutineScope
import kotlinx.coroutines.launch

class DentalShowChangeModeSceneTask : SceneTask() {
    private val resultChannel = Channel<Unit>()

    override val timeoutSec: Int = DentalModeManager.dentalShowChangeModeSceneTimeoutSec

    override suspend fun onRun() {
        // Finishes when the user confirms or the countdown runs out, whichever comes first
        coroutineScope {
            val countJob = launch {
                runCountJob { updateView() }
                resultChannel.send(Unit)
            }
            try {
                resultChannel.receive()
            } finally {
                // Stops the countdown when confirmation arrives first, so that it no longer
                // republishes the view.
                countJob.cancel()
            }
        }
    }

    private fun updateView() {
        setSceneView(SceneView.DentalShowChangeMode(countSec) {
            onOk()
        })
    }

    private fun onOk() {
        // Sends from a separate coroutine because the channel has no buffer and this click
        // callback cannot suspend.
        taskCoroutineScope?.launch { resultChannel.send(Unit) }
    }
}

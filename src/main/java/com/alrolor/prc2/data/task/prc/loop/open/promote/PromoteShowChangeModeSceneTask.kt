/*
 * Holds the mode-change notice on screen until either the countdown runs out or the user presses
 * the button, whichever sends first on the shared channel.
 */
package com.alrolor.prc2.data.task.prc.loop.open.promote

import com.alrolor.prc2.data.mode.PromoteModeManager
import com.alrolor.prc2.data.task.SceneTask
import com.alrolor.prc2.view.scene.SceneView
import kotlinx.coroutines.channels.Channel
import kotlinx.coroutines.coroutineScope
import kotlinx.coroutines.launch

class PromoteShowChangeModeSceneTask : SceneTask() {
    private val resultChannel = Channel<Unit>()
    override val timeoutSec: Int = PromoteModeManager.promoteShowChangeModeSceneTimeoutSec

    override suspend fun onRun() {
        coroutineScope {
            val countJob = launch {
                runCountJob { updateView() }
                resultChannel.send(Unit)
            }

            try {
                // The first send ends this wait; the finally block then cancels the count job, so
                // a countdown still running stops updating the view.
                resultChannel.receive()
            } finally {
                countJob.cancel()
            }
        }
    }

    private fun updateView() {
        setSceneView(SceneView.PromoteShowChangeMode(
            countSec,
        ) {
            onOk()
        })
    }

    private fun onOk() {
        // The send runs in a new coroutine so the click handler never waits on the channel; if
        // taskCoroutineScope is null, the press does nothing.
        taskCoroutineScope?.launch {
            resultChannel.send(Unit)
        }
    }
}

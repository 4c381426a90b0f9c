/*
 * Shows a notice scene with optional speech and ends the task when the count job finishes or onOk
 * is called, whichever comes first. Both paths signal through one channel that onRun waits on.
 */
package com.alrolor.prc2.data.task

import com.alrolor.prc2.data.RobotManager
import com.alrolor.prc2.view.scene.SceneView

import kotlinx.coroutines.coroutineScope
import kotlinx.coroutines.launch
import kotlinx.coroutines.channels.Channel

abstract class NoticeSceneTask : SceneTask() {
    abstract val sceneView: SceneView
    open val ttsText: String = ""

    /**
     * Unbuffered channel: a send waits until onRun receives, and onRun takes only one value, so
     * the first signal to arrive ends the task.
     */
    private val resultChannel: Channel<Unit> = Channel()

    // Runs until the countdown finishes or onOk() is called.
    override suspend fun onRun() {
        coroutineScope {
            val countJob = launch {
                runCountJob { setSceneView(sceneView) }
                resultChannel.send(Unit)
            }
            val ttsJob = launch {
                if (ttsText.isNotEmpty()) RobotManager.playText(ttsText, 0.7f)
            }
            try {
                resultChannel.receive()
            } finally {
                ttsJob.cancel()
                countJob.cancel()
            }
        }
    }

    /**
     * The send is launched in taskCoroutineScope; if that scope is null, nothing is sent.
     */
    protected fun onOk() {
        taskCoroutineScope?.launch {
            resultChannel.send(Unit)
        }
    }
}

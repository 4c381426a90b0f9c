/*
 * Shows the InitStayFailed scene and suspends onRun until its restart callback fires.
 */
package com.alrolor.prc2.data.task.prc.init

import com.alrolor.prc2.data.task.SceneTask
import com.alrolor.prc2.view.scene.SceneView
import kotlinx.coroutines.channels.Channel
import kotlinx.coroutines.launch

class InitStayFailedSceneTask : SceneTask() {
    private val resultChannel = Channel<Unit>()
    override suspend fun onRun() {
        setSceneView(
            SceneView.InitStayFailed(
                onRestart = ::onRestart
            )
        )
        resultChannel.receive()
    }

    private fun onRestart() {
        // The callback is not suspending, so the send runs in the task scope; when that scope is
        // null, the click is dropped.
        taskCoroutineScope?.launch {
            resultChannel.send(Unit)
        }
    }
}

package com.alrolor.prc2.data.task.prc.loop.open.move

import com.alrolor.prc2.data.RobotManager
import com.alrolor.prc2.data.SetupManger
import com.alrolor.prc2.data.task.SceneTask
import com.alrolor.prc2.view.scene.SceneView
import kotlinx.coroutines.coroutineScope
import kotlinx.coroutines.launch
import kotlinx.coroutines.channels.Channel

class MoveNavigationShowStartSceneTask(private val destPoi: String) : SceneTask() {

    enum class Result { OK, ABORT }

    private val resultChannel: Channel<Result> = Channel()

    override val timeoutSec: Int = SetupManger.Open.Move.navigationShowStartSceneTimeoutSec

    override suspend fun onRun(): Result = coroutineScope {

        // When the countdown runs out, the task proceeds as if OK was pressed
        val countJob = launch {
            runCountJob(::updateView)
            resultChannel.send(Result.OK)
        }

        val ttsJob = launch {
            val msg = "${destPoi}로 이동합니다."
            RobotManager.playText(msg, 0.7f)
        }

        // Only the first result is received, so whichever comes first among countdown expiry, OK
        // and abort decides the outcome.
        return@coroutineScope try {
            resultChannel.receive()
        } finally {
            countJob.cancel()
            ttsJob.cancel()
        }
    }

    private fun updateView() {
        sceneView = SceneView.MoveNavigationShowStart(
            destPoi = destPoi,
            remainSecond = countSec,
            okEvent = { this.onOk() },
            abortEvent = { this.onAbort() },
        )
    }

    private fun onOk() {
        // If no task scope is set, the press is ignored.
        taskCoroutineScope?.launch {
            resultChannel.send(Result.OK)
        }
    }

    private fun onAbort() {
        taskCoroutineScope?.launch {
            resultChannel.send(Result.ABORT)
        }
    }
}

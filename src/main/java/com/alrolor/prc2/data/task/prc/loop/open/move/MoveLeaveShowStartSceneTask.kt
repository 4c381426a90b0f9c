package com.alrolor.prc2.data.task.prc.loop.open.move

import com.alrolor.prc2.data.RobotManager
import com.alrolor.prc2.data.SetupManger
import com.alrolor.prc2.data.task.SceneTask
import com.alrolor.prc2.view.scene.SceneView
import kotlinx.coroutines.channels.Channel
import kotlinx.coroutines.coroutineScope
import kotlinx.coroutines.launch

class MoveLeaveShowStartSceneTask : SceneTask() {
    enum class Result {
        OK, ABORT
    }

    override val timeoutSec: Int = SetupManger.Open.Move.leaveShowStartSceneTimeoutSec

    private val resultChannel = Channel<Result>()

    override suspend fun onRun(): Result = coroutineScope {
        val countJob = launch {
            runCountJob { updateView() }
            // Countdown expiry counts as OK, the same as tapping OK.
            resultChannel.send(Result.OK)
        }

        val ttsJob = launch {
            RobotManager.playText("충전기에서 나옵니다.", 0.7f)
        }

        try {
            // The first result sent wins, whether from the countdown, OK or abort.
            resultChannel.receive()
        } finally {
            countJob.cancel()
            ttsJob.cancel()
        }
    }

    private fun updateView() {
        sceneView = SceneView.MoveLeaveShowStart(countSec, { onOk() }, { onAbort() })
    }

    private fun onOk() {
        // If taskCoroutineScope is null, the tap is dropped.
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

/*
 * Shows a scene where the robot leaves its charger and resolves it to OK or ABORT. onRun starts
 * runCountJob, which receives updateView to republish the scene view, and also starts a spoken
 * announcement, then waits on resultChannel. The result comes from runCountJob finishing or from
 * the scene's button callbacks. The composable renders that scene as a looping video, a caption
 * and a counting OK button.
 */
package com.alrolor.prc2.data.task.prc.loop.open.move

import com.alrolor.prc2.data.RobotManager
import com.alrolor.prc2.data.SetupManager
import com.alrolor.prc2.data.task.SceneTask
import com.alrolor.prc2.view.scene.SceneView
import kotlinx.coroutines.channels.Channel
import kotlinx.coroutines.coroutineScope
import kotlinx.coroutines.launch
import android.widget.VideoView
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.viewinterop.AndroidView
import com.alrolor.prc2.R
import com.alrolor.prc2.data.task.PrcCompose
import com.alrolor.prc2.data.task.lp
import com.alrolor.prc2.data.task.PrcTextImageButton
import com.alrolor.prc2.data.task.prc.SystemMainText
import com.alrolor.prc2.data.task.prc.loop.open.OpenCompose

class MoveLeaveShowStartSceneTask : SceneTask() {
    enum class Result {
        OK, ABORT
    }

    override val timeoutSec: Int = SetupManager.Open.Move.leaveShowStartSceneTimeoutSec

    /**
     * Unbuffered channel: the first Result received decides the task, whatever its source.
     */
    private val resultChannel = Channel<Result>()

    override suspend fun onRun(): Result = coroutineScope {
        val countJob = launch {
            runCountJob { updateView() }
            resultChannel.send(Result.OK)
        }

        val ttsJob = launch {
            RobotManager.playText("충전기에서 나옵니다.", 0.7f)
        }

        // The finally block cancels both jobs whether receive returns or the scope is cancelled,
        // so speech and counting stop once the scene ends.
        try {
            resultChannel.receive()
        } finally {
            countJob.cancel()
            ttsJob.cancel()
        }
    }

    private fun updateView() {
        // Each call captures the current countSec, so republishing on every count refreshes the
        // button label.
        setSceneView(SceneView.MoveLeaveShowStart(countSec, { onOk() }, { onAbort() }))
    }

    private fun onOk() {
        // UI callbacks cannot suspend, so the send is launched in taskCoroutineScope; if that
        // scope is null the press is dropped.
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

@Composable
fun MoveLeaveShowStartSceneScreen(sceneView: SceneView.MoveLeaveShowStart) {
    Box(
        modifier = Modifier.lp(0, 0, PrcCompose.bg_width, PrcCompose.bg_height),
        contentAlignment = Alignment.TopStart
    ) {

        val context = LocalContext.current
        // Looping background video bundled as a raw resource
        val videoPath = "android.resource://" + context.packageName + "/" + R.raw.move_mp4
        // The factory runs only when the view is first created, so the video path is set and
        // playback started once.
        AndroidView(factory = { ctx ->
            VideoView(ctx).apply {
                setVideoPath(videoPath)
                setOnPreparedListener { mp -> mp.isLooping = true }
                start()
            }
        }, modifier = Modifier.fillMaxSize())


        SystemMainText("충전기에서 나옵니다.")

        // The label embeds countSec, so a countSec of 5 shows "확인(5)".
        PrcTextImageButton(702, 871, 516, 132, R.drawable.scene_common_ok_btn, "확인(${sceneView.countSec})", OpenCompose.textColor, OpenCompose.largeButtonFontSize, { sceneView.onOk() })

    }
}

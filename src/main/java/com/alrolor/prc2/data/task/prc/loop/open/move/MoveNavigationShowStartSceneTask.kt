/*
 * Runs a scene that announces a move to destPoi and resolves to OK or ABORT. onRun starts a
 * countdown and a spoken announcement, then waits on a channel for whichever result is sent first:
 * the countdown ending, the OK button, or the abort callback. Each redraw hands the screen the
 * current countSec and both callbacks, and the screen loops a video under the destination text and
 * a labelled OK button.
 */
package com.alrolor.prc2.data.task.prc.loop.open.move

import com.alrolor.prc2.data.RobotManager
import com.alrolor.prc2.data.SetupManager
import com.alrolor.prc2.data.task.SceneTask
import com.alrolor.prc2.view.scene.SceneView
import kotlinx.coroutines.coroutineScope
import kotlinx.coroutines.launch
import kotlinx.coroutines.channels.Channel
import android.widget.VideoView
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.SpanStyle
import androidx.compose.ui.text.buildAnnotatedString
import androidx.compose.ui.text.withStyle
import androidx.compose.ui.viewinterop.AndroidView
import com.alrolor.prc2.R
import com.alrolor.prc2.data.task.PrcCompose
import com.alrolor.prc2.data.task.PrcTextImageButton
import com.alrolor.prc2.data.task.lp
import com.alrolor.prc2.data.task.prc.SystemMainText
import com.alrolor.prc2.data.task.prc.loop.open.OpenCompose

class MoveNavigationShowStartSceneTask(private val destPoi: String) : SceneTask() {

    enum class Result { OK, ABORT }

    /**
     * A rendezvous channel, so each send suspends until onRun receives it, and only the first
     * result sent is used.
     */
    private val resultChannel: Channel<Result> = Channel()

    override val timeoutSec: Int = SetupManager.Open.Move.navigationShowStartSceneTimeoutSec

    override suspend fun onRun(): Result = coroutineScope {

        // When the countdown runs out, the task proceeds as if OK was pressed
        val countJob = launch {
            runCountJob(::updateView)
            resultChannel.send(Result.OK)
        }

        val ttsJob = launch {
            RobotManager.playText("${destPoi}로 이동합니다.", 0.7f)
        }

        // The jobs are cancelled in finally because coroutineScope waits for its children. Left
        // running, the countdown would block on its own send once nobody is receiving.
        return@coroutineScope try {
            resultChannel.receive()
        } finally {
            countJob.cancel()
            ttsJob.cancel()
        }
    }

    /**
     * This is called back from runCountJob, so the OK label keeps up with the current countSec.
     */
    private fun updateView() {
        setSceneView(SceneView.MoveNavigationShowStart(
            destPoi = destPoi,
            countSec = countSec,
            onOk = { this.onOk() },
            onAbort = { this.onAbort() },
        ))
    }

    private fun onOk() {
        // Sending suspends, so the UI callback launches it in the task's scope. If that scope is
        // null, the press is ignored.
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
fun MoveNavigationShowStartSceneScreen(sceneView: SceneView.MoveNavigationShowStart) {
    Box(modifier = Modifier.lp(0, 0, PrcCompose.bg_width, PrcCompose.bg_height), contentAlignment = Alignment.TopStart) {

        // This builds an android.resource URI from the package name and the raw resource id.
        val videoPath = "android.resource://${LocalContext.current.packageName}/" + R.raw.move_mp4

        // The factory runs only once, so redraws for a new countSec do not restart the video.
        AndroidView(
            factory = { context ->
                VideoView(context).apply {
                    setVideoPath(videoPath)
                    // Looping is set on the MediaPlayer passed to the prepared listener.
                    setOnPreparedListener { mp ->
                        mp.isLooping = true   // ← 무한 반복
                    }
                    start()                   // 첫 재생
                }
            },
            modifier = Modifier.fillMaxSize()
        )

        SystemMainText(
            text = buildAnnotatedString {
                // Only the destination name gets the highlight colour; the fixed suffix keeps the
                // default style.
                withStyle(SpanStyle(OpenCompose.highlightTextColor)) { append(sceneView.destPoi)}
                append("(으)로 이동합니다.\n")
            }
        )

        PrcTextImageButton(
            702, 871, 516, 132, R.drawable.scene_common_ok_btn,
            text = "확인(${sceneView.countSec})", color = OpenCompose.textColor, OpenCompose.largeButtonFontSize, onClick = { sceneView.onOk() }
        )
    }
}

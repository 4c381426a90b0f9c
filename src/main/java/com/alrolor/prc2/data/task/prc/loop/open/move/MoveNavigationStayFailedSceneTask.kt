/*
 * Shows a screen reporting that the move to a destination failed, then waits for the user to
 * choose restart or abort. The task publishes a SceneView carrying the destination and two
 * callbacks. The composable renders that view. Each button's callback sends its Result through a
 * channel that onRun waits on.
 */
package com.alrolor.prc2.data.task.prc.loop.open.move

import androidx.compose.runtime.Composable
import androidx.compose.ui.text.SpanStyle
import androidx.compose.ui.text.buildAnnotatedString
import androidx.compose.ui.text.withStyle
import com.alrolor.prc2.R
import com.alrolor.prc2.data.task.PrcImageBg
import com.alrolor.prc2.data.task.SceneTask
import com.alrolor.prc2.data.task.prc.SystemButton1
import com.alrolor.prc2.data.task.prc.SystemButton2
import com.alrolor.prc2.data.task.prc.SystemMainText
import com.alrolor.prc2.data.task.prc.loop.open.OpenCompose
import com.alrolor.prc2.view.scene.SceneView
import kotlinx.coroutines.channels.Channel
import kotlinx.coroutines.coroutineScope
import kotlinx.coroutines.launch

class MoveNavigationStayFailedSceneTask(
    private val destPoi: String
) : SceneTask() {

    enum class Result {
        RESTART,
        ABORT,
    }

    /**
     * This is an unbuffered channel, so each send suspends until onRun receives. onRun takes only
     * one value, from whichever press arrives first.
     */
    private val resultChannel = Channel<Result>()

    override suspend fun onRun(): Result = coroutineScope {

        setSceneView(SceneView.MoveNavigationStayFailed(
            destPoi = destPoi,
            onRestart = { onRestart() },
            onAbort = { onAbort() },
        ))

        // Suspends onRun until a callback sends, and the received value becomes the task's result.
        resultChannel.receive()
    }

    fun onRestart() {
        // Sending from a launched coroutine keeps the non-suspending click handler from blocking.
        // When taskCoroutineScope is null, the press sends nothing.
        taskCoroutineScope?.launch {
            resultChannel.send(Result.RESTART)
        }
    }

    fun onAbort() {
        taskCoroutineScope?.launch {
            resultChannel.send(Result.ABORT)
        }
    }

}

@Composable
fun MoveNavigationStayFailedSceneScreen(
    sceneView: SceneView.MoveNavigationStayFailed
) {
    PrcImageBg(R.drawable.scene_charge_show_fail_bg) {

        // The destination is drawn in the highlight colour and followed by the fixed message text.
        val text = buildAnnotatedString {
            withStyle(style = SpanStyle(color = OpenCompose.highlightTextColor)) {
                append(sceneView.destPoi)
            }
            append("(으)로 이동하는데 실패하여 대기합니다.")
        }

        SystemMainText(text = text)

        SystemButton1("재시작", sceneView.onRestart)
        SystemButton2("취소", sceneView.onAbort)
    }
}

package com.alrolor.prc2.data.task.prc.loop.open.move

import android.widget.VideoView
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.SpanStyle
import androidx.compose.ui.text.buildAnnotatedString
import androidx.compose.ui.text.withStyle
import androidx.compose.ui.viewinterop.AndroidView
import com.alrolor.prc2.R
import com.alrolor.prc2.data.task.lp
import com.alrolor.prc2.data.task.lpToSp
import com.alrolor.prc2.data.task.prc.SystemMainText
import com.alrolor.prc2.data.task.prc.SystemProgressBar
import com.alrolor.prc2.data.task.prc.SystemProgressText
import com.alrolor.prc2.data.task.prc.SystemSubText
import com.alrolor.prc2.data.task.prc.loop.open.OpenCompose
import com.alrolor.prc2.view.scene.SceneView

@Composable
fun MoveNavigationStartSceneScreen(sceneView: SceneView.MoveNavigationStart) {
    Box(modifier = Modifier.lp(0, 0, 1920, 1080), contentAlignment = Alignment.TopStart) {
        val context = LocalContext.current
        // Plays the bundled raw resource through an android.resource URI built from this app's
        // package name and the resource id.
        val videoPath = "android.resource://" + context.packageName + "/" + R.raw.move_mp4
        AndroidView(
            factory = remember(videoPath) {
                { ctx ->
                    VideoView(ctx).apply {
                        setVideoPath(videoPath)
                        // Looping is set in the prepared callback because the MediaPlayer is only
                        // handed over once the video has been prepared.
                        setOnPreparedListener { it.isLooping = true }
                        // VideoView holds this start request until preparation finishes, so
                        // playback begins without waiting for the listener above.
                        start()
                    }
                }
            },
            modifier = Modifier.fillMaxSize(),
        )
        SystemMainText(
            buildAnnotatedString {
                withStyle(style = SpanStyle(color = OpenCompose.highlightTextColor)) {
                    append(sceneView.destPoi)
                }
                append("(으)로 이동 중입니다.\n지나갈 수 있도록 도와주세요.")
                withStyle(style = SpanStyle(fontSize = 40.lpToSp())) {
                    // tryCount counts from zero, so one is added for display; tryCount 0 with
                    // tryCountMax 3 shows "(1/3)".
                    append("(${sceneView.tryCount + 1}/${sceneView.tryCountMax})\n")
                }
            },
        )
        SystemProgressBar {
            NavigationButtonCompose(navigationButtonInfo = it)
        }
        SystemProgressText(sceneView.countSec)
        SystemSubText("화면을 터치하면 로봇을 멈출 수 있습니다.")
    }
    // Full-screen touch layer that pauses the robot
    Box(modifier = Modifier
        .fillMaxSize()
        .clickable(onClick = remember(sceneView) {
            {
                sceneView.onPause.invoke()
            }
        })) {}
}

package com.alrolor.prc2.data.task.prc.loop.rest.charge

import android.content.Context
import android.widget.VideoView
import androidx.compose.foundation.clickable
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
import com.alrolor.prc2.data.task.lp
import com.alrolor.prc2.data.task.lpToSp
import com.alrolor.prc2.data.task.prc.SystemMainText
import com.alrolor.prc2.data.task.prc.SystemProgressBar
import com.alrolor.prc2.data.task.prc.SystemProgressText
import com.alrolor.prc2.data.task.prc.SystemSubText
import com.alrolor.prc2.data.task.prc.loop.rest.RestOperationCheckerStateView
import com.alrolor.prc2.view.scene.SceneView

@Composable
fun ChargeStartSceneScreen(
    sceneView: SceneView.ChargeStart
) {
    Box(
        modifier = Modifier.lp(0, 0, 1920, 1080),
        contentAlignment = Alignment.TopStart
    ) {
        val context: Context = LocalContext.current

        // An android.resource URI lets VideoView play the raw resource directly.
        val videoPath = "android.resource://${context.packageName}/${R.raw.move_mp4}"

        // The factory runs once, so later recompositions keep the same player instead of reloading
        // the video.
        AndroidView(
            factory = { ctx ->
                VideoView(ctx).apply {
                    setVideoPath(videoPath)
                    // Looping is set on the MediaPlayer, which only exists once preparation
                    // finishes.
                    setOnPreparedListener { mp ->
                        mp.isLooping = true
                    }
                    // VideoView holds this start request until the video is prepared, then plays.
                    start()
                }
            },
            modifier = Modifier.fillMaxSize()
        )

        SystemMainText(
            text = buildAnnotatedString {
                append("충전기로 이동 중입니다.")
                withStyle(
                    style = SpanStyle(
                        fontSize = 40.lpToSp()
                    )
                ) {
                    // Shows the attempt count as one higher than tryCount, so tryCount 0 with
                    // tryCountMax 3 renders "(1/3)".
                    append("(${sceneView.tryCount + 1}/${sceneView.tryCountMax})\n")
                }
                append("지나갈 수 있도록 도와주세요.")
            }
        )
        SystemProgressBar {}
        SystemProgressText(sceneView.countSec)
        SystemSubText("화면을 터치하면 로봇을 멈출 수 있습니다.")
        RestOperationCheckerStateView(sceneView.operationCheckerState)
    }
    // Full-screen touch layer that pauses the robot
    Box(
        modifier = Modifier.fillMaxSize().clickable {
            // Every tap anywhere on this empty layer calls onPause.
            sceneView.onPause()
        },
        contentAlignment = Alignment.TopStart
    ) {

    }
}

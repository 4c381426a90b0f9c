package com.alrolor.prc2.data.task.prc.loop.open.move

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
import com.alrolor.prc2.view.scene.SceneView

@Composable
fun MoveLeaveStartSceneScreen(
    sceneView: SceneView.MoveLeaveStart
) {

    Box(
        modifier = Modifier.lp(0, 0, 1920, 1080),
        contentAlignment = Alignment.TopStart
    ) {
        val mContext = LocalContext.current

        val videoPath = "android.resource://${mContext.packageName}/${R.raw.move_mp4}"
        // The factory runs only when the view is first created, so playback starts once and
        // recompositions do not restart the video.
        AndroidView(
            factory = { context ->
                VideoView(context).apply {
                    setVideoPath(videoPath)
                    // Looping can only be set on the MediaPlayer once it is prepared, so it is set
                    // in this callback rather than on the view.
                    setOnPreparedListener { it.isLooping = true }
                    start()
                }
            },
            modifier = Modifier.fillMaxSize()
        )
        val annotatedText = buildAnnotatedString {
            append("충전기에서 나오는 중입니다.")
            withStyle(
                style = SpanStyle(
                    fontSize = 40.lpToSp()
                )
            ) {
                // tryCount is shown one-based, so tryCount 0 with tryCountMax 3 reads "(1/3)". The
                // newline ends the first line after the counter.
                append("(${sceneView.tryCount + 1}/${sceneView.tryCountMax})\n")
            }
            append("잠시만 뒤로 물러서 주세요.")

        }
        SystemMainText(annotatedText)
        SystemProgressBar {
        }
        SystemProgressText(sceneView.countSec)
        SystemSubText("화면을 터치하면 로봇을 멈출 수 있습니다.")
    }
    //전체 클릭 오브젝트
    Box(
        modifier = Modifier
            .fillMaxSize()
            // 전체 화면 클릭 리스너
            .clickable {
                sceneView.onPause()
            },
        contentAlignment = Alignment.TopStart) {

    }
}

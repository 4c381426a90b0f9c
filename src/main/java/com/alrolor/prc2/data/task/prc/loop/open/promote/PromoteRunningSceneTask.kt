package com.alrolor.prc2.data.task.prc.loop.open.promote

import android.os.Environment
import android.widget.VideoView

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.viewinterop.AndroidView

import com.alrolor.prc2.view.scene.SceneView

@Composable
fun PromoteRunningSceneScreen(
    sceneView: SceneView.PromoteRunning
) {
    // remember reads videoIndex and videoCount only on first composition, so later SceneView
    // values are ignored.
    var index by remember {
        mutableIntStateOf(sceneView.videoIndex)
    }

    var count by remember {
        mutableIntStateOf(sceneView.videoCount)
    }

    AndroidView(
        factory = { context ->
            VideoView(context).apply {
                // Files are numbered from 1: index 0 plays promote_1.mp4.
                setVideoPath(Environment.getExternalStorageDirectory().path + "/prc2/promote_${index + 1}.mp4")
                setOnPreparedListener {
                    // Looping stays off so the completion listener fires.
                    it.setLooping(false)
                }
                // Play the next promotion video in turn once the current one ends
                setOnCompletionListener {
                    // Wraps around: with count 3, index 2 goes back to 0. A count of 0 throws
                    // here.
                    index = (index + 1) % count
                    setVideoPath(Environment.getExternalStorageDirectory().path + "/prc2/promote_${index + 1}.mp4")
                    start()
                }
                start()
            }

        },
        modifier = Modifier
            .fillMaxSize()
            .clickable {
                sceneView.onPause()
            }
    )
}

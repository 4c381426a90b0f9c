package com.alrolor.prc2.data.task.prc.loop.open.dental.about

import android.os.Environment
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.res.stringResource
import com.alrolor.prc2.R
import com.alrolor.prc2.data.task.PrcBlackBg
import com.alrolor.prc2.view.scene.SceneView
import com.skydoves.landscapist.coil.CoilImage
import java.io.File

@Composable
fun AboutSceneScreen(sceneView: SceneView.About) {
    PrcBlackBg {
        // Images are read from a folder named after app_name on external storage. Numbering starts
        // at 1, so index 0 loads about_1.png. The image is stretched to fill, ignoring aspect
        // ratio.
        CoilImage(
            imageModel = File(
                Environment.getExternalStorageDirectory().path + "/" + stringResource(R.string.app_name),
                "about_${sceneView.index + 1}.png"
            ),
            modifier = Modifier
                .fillMaxSize(),
            contentScale = ContentScale.FillBounds,
            contentDescription = ""
        )
    }
}

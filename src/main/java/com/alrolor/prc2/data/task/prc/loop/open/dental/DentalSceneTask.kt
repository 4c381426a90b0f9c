/*
 * Builds a scene on a black background with a heading, an about area, two about buttons, a phone
 * keypad and a QR button, all placed at fixed coordinates through lp. Flags on SceneView.Home
 * decide whether the about area plays a looping video or shows an image loaded from the prc2
 * folder in external storage. They also decide whether each about button uses a file from that
 * folder or a bundled drawable. Taps go back to sceneView through onAbout with the button index
 * and through onQr.
 */
package com.alrolor.prc2.data.task.prc.loop.open.dental

import android.os.Environment
import android.widget.VideoView
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.viewinterop.AndroidView
import com.alrolor.prc2.R
import com.alrolor.prc2.data.task.PrcBlackBg
import com.alrolor.prc2.data.task.PrcFitText
import com.alrolor.prc2.data.task.PrcImage
import com.alrolor.prc2.data.task.lp
import com.alrolor.prc2.data.task.prc.loop.open.OpenCompose
import com.alrolor.prc2.view.scene.SceneView
import com.skydoves.landscapist.coil.CoilImage
import java.io.File

@Composable
fun DentalSceneScreen(
    sceneView: SceneView.Home
) {
    PrcBlackBg {
        PrcFitText(718, 170, 480, 58, "예약 환자 접수 확인", OpenCompose.textColor)

        // The video and the image share this one rectangle, so only one of them is shown at a
        // time.
        val aboutVideoX = 160
        val aboutVideoY = 285
        val aboutVideoW = 718
        val aboutVideoH = 467
        // The video takes precedence: if isAboutVideo is set, isAboutImage0 is ignored, and if
        // neither flag is set the area stays empty.
        if (sceneView.isAboutVideo) {
            Box(
                Modifier.lp(aboutVideoX, aboutVideoY, aboutVideoW, aboutVideoH),
                contentAlignment = Alignment.TopStart
            ) {
                // AndroidView runs the factory only when it first creates the view, so the path
                // and listener are set once and are not reapplied on recomposition.
                AndroidView(
                    factory = { context ->
                        VideoView(context).apply {
                            setVideoPath(Environment.getExternalStorageDirectory().path + "/prc2/about_0.mp4")
                            setOnPreparedListener {
                                // Looping is set on the MediaPlayer passed to the prepared
                                // callback, so the clip restarts each time it ends.
                                it.isLooping = true
                            }
                            start()
                        }
                    },
                    modifier = Modifier
                        .fillMaxSize()
                        .background(Color.White)
                        .clickable { }
                )
            }
        } else if (sceneView.isAboutImage0) {
            Box(
                Modifier.lp(aboutVideoX, aboutVideoY, aboutVideoW, aboutVideoH),
                contentAlignment = Alignment.TopStart
            ) {
                CoilImage(
                    imageModel = File(Environment.getExternalStorageDirectory().path + "/prc2", "about_0.png"),
                    contentScale = ContentScale.FillBounds,
                    contentDescription = ""
                )
            }
        }

        repeat(2) {
            val aboutButtonW = 160
            val aboutButtonH = 224
            // Buttons are 160 wide with a 44 gap, so index 0 sits at x 329 and index 1 at (44 +
            // 160) + 329 = 533.
            val aboutButtonX = (44 + aboutButtonW) * it + 329
            val aboutButtonY = 803
            val isAboutButtonImage = if (it == 0) {
                sceneView.isAboutButtonImage1
            } else {
                sceneView.isAboutButtonImage2
            }
            val buttonResId = if (it == 0) {
                R.drawable.scene_dental_about_button_1
            } else {
                R.drawable.scene_dental_about_button_2
            }
            if (isAboutButtonImage) {
                // The file name comes from the index, giving about_1_button.png for index 0 and
                // about_2_button.png for index 1.
                CoilImage(
                    imageModel = File(
                        Environment.getExternalStorageDirectory().path + "/prc2",
                        "about_" + (it + 1) + "_button.png"
                    ),
                    modifier = Modifier.lp(aboutButtonX, aboutButtonY, aboutButtonW, aboutButtonH)
                        .clickable {
                            // clickable's lambda takes no parameter, so it here is the repeat
                            // index, 0 or 1.
                            sceneView.onAbout(it)
                        },
                    contentScale = ContentScale.FillBounds,
                    contentDescription = ""
                )
            } else {
                PrcImage(
                    resId = buttonResId,
                    modifier = Modifier.lp(aboutButtonX, aboutButtonY, aboutButtonW, aboutButtonH)
                        .clickable {
                            sceneView.onAbout(it)
                        }
                )
            }
        }

        // The keypad draws from the phoneKeypad state carried by sceneView and is placed with its
        // origin at 1153, 286.
        PhoneKeypadScreen(
            1153,
            286,
            sceneView.phoneKeypad
        )

        // The QR button always uses the bundled drawable and forwards taps to onQr.
        PrcImage(
            R.drawable.scene_common_qr_btn,
            Modifier.lp(1247, 951, 429, 96).clickable {
                sceneView.onQr()
            }

        )
    }
}

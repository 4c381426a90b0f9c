/*
 * Runs the dental home scene: on begin it publishes the Home/Idle MQTT state, and each onRun
 * starts four watcher coroutines. The watchers cover keypad input, queued patient-call data, the
 * operation-open check and the mode flow, and all of them, plus the About and QR tap callbacks,
 * race to send a Result into one channel. The first Result received is returned and every watcher
 * is cancelled. updateView rebuilds SceneView.Home from file-existence checks under the external
 * storage prc2 folder, and HomeSceneScreen draws that view at fixed pixel positions.
 */
package com.alrolor.prc2.data.task.prc.loop.open.dental.home

import android.os.Environment

import com.alrolor.prc2.data.mode.ModeManager
import com.alrolor.prc2.data.mqtt.MqttEventManager
import com.alrolor.prc2.data.mqtt.MqttManager
import com.alrolor.prc2.data.mqtt.MqttStateManager
import com.alrolor.prc2.data.operation.OperationCheckerManager
import com.alrolor.prc2.data.operation.OperationManager
import com.alrolor.prc2.data.task.SceneTask
import com.alrolor.prc2.data.task.prc.loop.open.dental.PhoneKeypad
import com.alrolor.prc2.view.scene.SceneView

import java.io.File

import kotlinx.coroutines.coroutineScope
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import kotlinx.coroutines.channels.Channel
import android.media.MediaPlayer
import android.widget.VideoView
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.runtime.Composable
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
import com.alrolor.prc2.data.task.prc.loop.open.dental.PhoneKeypadScreen
import com.skydoves.landscapist.coil.CoilImage

class HomeSceneTask : SceneTask() {

    sealed class Result {
        class About(val index: Int) : Result()
        class AcceptByPhone(val phoneNumber: String) : Result()
        data object AcceptByQr : Result()
        class Guide(val callPatientData: MqttManager.CallPatientData) : Result()
        data object Close : Result()
        data object ModeChange : Result()
    }

    /**
     * Channel() with no capacity is a rendezvous channel, so each send suspends until onRun's
     * single receive takes it; any later sends stay suspended.
     */
    private val resultChannel = Channel<Result>()
    /**
     * One keypad instance is shared: the view feeds keys into it, and onRun reads both the keys
     * and the accumulated number from it.
     */
    private val phoneKeypad = PhoneKeypad()

    override fun onBegin() {
        MqttStateManager.setState(
            MqttStateManager.State.Open(
                MqttStateManager.State.Open.OpenState.Dental(
                    MqttStateManager.State.Open.OpenState.Dental.DentalState.Home(
                        MqttStateManager.State.Open.OpenState.Dental.DentalState.Home.HomeState.Idle
                    )
                )
            )
        )
    }

    // Runs the watcher jobs until the first result arrives, then stops them all.
    override suspend fun onRun(): Result {
        return coroutineScope {
            // Every key redraws the view so the displayed digits follow phoneKeypad.number; only
            // Enter produces a result, carrying the number as typed at that moment.
            val phoneKeypadJob = launch {
                while (true) {
                    val key = phoneKeypad.receiveKey()
                    updateView()
                    if (key is PhoneKeypad.Key.Enter) {
                        resultChannel.send(Result.AcceptByPhone(phoneKeypad.number))
                    }
                }
            }
            val guideJob = launch {
                // Polls every 300 ms until some patient-call data is queued, then sends a copy of
                // the first entry rather than the list element itself.
                while (MqttEventManager.callPatientDataArr.isEmpty()) {
                    delay(300)
                }
                val callPatientData =
                    MqttEventManager.callPatientDataArr.first().copy()
                resultChannel.send(Result.Guide(callPatientData))
            }
            val operationCheckerJob = launch {
                while (true) {
                    // A null state compares unequal to false, so Close is sent only when the
                    // checker reports closed and no extension is active; checked every 500 ms.
                    if (OperationCheckerManager.stateSf.value?.isOpen == false
                        && !OperationManager.isExtend()
                    ) {
                        resultChannel.send(Result.Close)
                    }
                    delay(500)
                }
            }
            val modeJob = launch {
                // Any mode value other than DENTAL, including one delivered as soon as collection
                // starts, ends the scene with ModeChange.
                ModeManager.modeSf.collect {
                    if (it != ModeManager.Mode.DENTAL) {
                        resultChannel.send(Result.ModeChange)
                    }
                }
            }

            // Draws the scene once before waiting, since the keypad job redraws only after a key
            // arrives.
            updateView()
            try {
                // The finally block cancels the endless watcher loops; without it, coroutineScope
                // would never return, because it waits for all its children.
                resultChannel.receive()
            } finally {
                modeJob.cancel()
                phoneKeypadJob.cancel()
                guideJob.cancel()
                operationCheckerJob.cancel()
            }
        }
    }

    private fun updateView() {
        // File checks run on every redraw, so files added or removed under prc2 show up the next
        // time the view updates.
        setSceneView(
            SceneView.Home(
                File("${Environment.getExternalStorageDirectory().path}/prc2/about_0.mp4").isFile,
                File("${Environment.getExternalStorageDirectory().path}/prc2/about_0.png").isFile,
                File("${Environment.getExternalStorageDirectory().path}/prc2/about_1_button.png").isFile,
                File("${Environment.getExternalStorageDirectory().path}/prc2/about_2_button.png").isFile,
                ::onAbout,
                phoneKeypad,
                ::onQr
            )
        )
    }

    private fun onAbout(index: Int) {
        // Sent from the task scope rather than onRun's scope, because taps arrive from the UI
        // outside the watcher coroutines.
        taskCoroutineScope?.launch {
            resultChannel.send(Result.About(index))
        }
    }

    private fun onQr() {
        taskCoroutineScope?.launch {
            resultChannel.send(Result.AcceptByQr)
        }
    }

    /**
     * Only a resume (isPause false) resets the extend time and redraws; pausing does nothing here.
     */
    override fun onPause(isPause: Boolean) {
        if (!isPause) {
            OperationManager.resetExtendTime()
            updateView()
        }
    }

}

@Composable
fun HomeSceneScreen(
    sceneView: SceneView.Home
) {
    PrcBlackBg {
        PrcFitText(718, 170, 480, 58, "예약 환자 접수 확인", OpenCompose.textColor)

        // The content box sits 115 px below the title's y of 170, giving a y of 285.
        val boxX = 160
        val boxY = 170 + 115
        val boxW = 718
        val boxH = 467

        // The video takes priority, and the about_0.png image is shown only when no about_0.mp4
        // file exists.
        if (sceneView.isAboutVideo) {
            Box(Modifier.lp(x = boxX, y = boxY, width = boxW, height = boxH)) {
                AndroidView(
                    factory = { context ->
                        VideoView(context).apply {
                            setVideoPath("${Environment.getExternalStorageDirectory().path}/prc2/about_0.mp4")
                            // Looping is set once the player is prepared, so the video repeats.
                            setOnPreparedListener { mediaPlayer: MediaPlayer ->
                                mediaPlayer.isLooping = true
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
            Box(Modifier.lp(x = boxX, y = boxY, width = boxW, height = boxH)) {
                // 파일경로 /sdcard/prc2/about_0.png
                CoilImage(
                    File("${Environment.getExternalStorageDirectory().path}/prc2", "about_0.png"),
                    contentScale = ContentScale.FillBounds,
                    contentDescription = ""
                    )
            }
        }

        // Two About buttons spaced 204 px apart (160 wide plus a 44 gap): i=0 sits at x 329 and
        // i=1 at x 533, both at y 803.
        for (i in 0 until 2) {
            val aboutButtonW = 160
            val aboutButtonH = 224
            val offsetX = (aboutButtonW + 44) * i
            val aboutButtonX = 194 + 135 + offsetX
            val aboutButtonY = 285 + 518
            val drawableRes: Int
            val isImageReady: Boolean

            if (i == 0) {
                isImageReady = sceneView.isAboutButtonImage1
                drawableRes = R.drawable.scene_home_about_button_1
            } else {
                isImageReady = sceneView.isAboutButtonImage2
                drawableRes = R.drawable.scene_home_about_button_2
            }

            // A file image overrides the bundled drawable for that slot; either way, a tap reports
            // the 0-based index i to onAbout.
            if (isImageReady) {
                // 파일경로 /sdcard/prc2/about_1_button.png 또는 /sdcard/prc2/about_2_button.png
                CoilImage(
                    File("${Environment.getExternalStorageDirectory().path}/prc2", "about_${i + 1}_button.png"),
                    modifier = Modifier
                        .lp(x = aboutButtonX, y = aboutButtonY, width = aboutButtonW, height = aboutButtonH)
                        .clickable { sceneView.onAbout(i) },
                    contentScale = ContentScale.FillBounds,
                    contentDescription = ""
                )
            } else {
                PrcImage(drawableRes, modifier = Modifier.lp(x = aboutButtonX, y = aboutButtonY, width = aboutButtonW, height = aboutButtonH).clickable { sceneView.onAbout(i) })
            }

        }

        // The keypad column starts at x 1153, with its top at 286.
        PhoneKeypadScreen(1153, 170 + 116, sceneView.phoneKeypad)


        // The QR button's tap goes through onQr, which ends the scene with AcceptByQr.
        PrcImage(
            R.drawable.scene_common_qr_btn,
            modifier = Modifier.lp(1247, 836 + 115, 429, 96).clickable { sceneView.onQr() },
        )

    }
}

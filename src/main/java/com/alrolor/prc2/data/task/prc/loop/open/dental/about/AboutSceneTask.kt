/*
 * Runs an about scene as a SceneTask that shows an indexed image and ends on the first of several
 * signals. onBegin shows the navigation caption and publishes the Dental About state, and onEnd
 * hides the caption again. onRun starts up to three racing coroutines that, together with onOk,
 * send into one shared resultChannel; the first value received ends the scene, and the other jobs
 * are cancelled. AboutSceneScreen draws the image for the SceneView that updateView builds.
 */
package com.alrolor.prc2.data.task.prc.loop.open.dental.about

import com.alrolor.prc2.data.RobotManager
import com.alrolor.prc2.data.mqtt.MqttStateManager
import com.alrolor.prc2.data.task.SceneTask
import com.alrolor.prc2.view.caption.CaptionManager
import com.alrolor.prc2.view.scene.SceneView
import kotlinx.coroutines.coroutineScope
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import kotlinx.coroutines.channels.Channel
import android.os.Environment
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.res.stringResource
import com.alrolor.prc2.R
import com.alrolor.prc2.data.task.PrcBlackBg
import com.skydoves.landscapist.coil.CoilImage
import java.io.File

class AboutSceneTask(val index:Int) : SceneTask() {
    /**
     * Rendezvous channel shared by the navigation, countdown and person-check jobs and by onOk;
     * only one receive happens, so the first send it takes ends onRun.
     */
    val resultChannel = Channel<Unit>()

    override val timeoutSec: Int = 100

    override fun onBegin() {
        super.onBegin()

        CaptionManager.naviCaptionPart.isShow = true

        MqttStateManager.setState(MqttStateManager.State.Open(MqttStateManager.State.Open.OpenState.Dental(MqttStateManager.State.Open.OpenState.Dental.DentalState.About)))
    }

    override fun onEnd() {
        super.onEnd()

        CaptionManager.naviCaptionPart.isShow = false
    }

    fun updateView() {
        setSceneView(SceneView.About(
            index,
            this::onOk,
            RobotManager.isPersonSf.value == null,
            countSec
        ))
    }

    override suspend fun onRun() {
        updateView()
        coroutineScope {
            val navigationJob = launch {
                CaptionManager.naviCaptionPart.receive()

                resultChannel.send(Unit)
            }
            val countJob = launch {
                // The countdown applies only without person sensing; otherwise personCheckJob
                // decides when the scene ends.
                if (RobotManager.isPersonSf.value != null) return@launch

                runCountJob {
                    updateView()
                }

                resultChannel.send(Unit)
            }
            val personCheckJob = launch {
                if (RobotManager.isPersonSf.value == null) return@launch

                // Finishes once no person has been detected for more than 5 seconds in a row
                var noPersonCountSec = 0

                do {
                    // checkNotNull throws if the reading turns null after the job started.
                    val isPerson = checkNotNull(RobotManager.isPersonSf.value)
                    // Any person sighting resets the count, so six consecutive absent checks are
                    // needed: the count reaches 6, exceeds 5 and the loop exits after about six
                    // seconds.
                    noPersonCountSec = if (isPerson) 0 else noPersonCountSec + 1

                    delay(1000)
                } while (
                    noPersonCountSec <= 5
                )

                resultChannel.send(Unit)
            }

            // The finally block runs after a normal receive and also when onRun is cancelled, so
            // none of the three jobs outlives the scene.
            try {
                resultChannel.receive()
            } finally {
                countJob.cancel()
                personCheckJob.cancel()
                navigationJob.cancel()
            }
        }
    }

    fun onOk() {
        // If taskCoroutineScope is null, the press is ignored.
        taskCoroutineScope?.launch {
            resultChannel.send(Unit)
        }
    }
}

@Composable
fun AboutSceneScreen(sceneView: SceneView.About) {
    PrcBlackBg {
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

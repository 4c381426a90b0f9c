package com.alrolor.prc2.data.task.prc.loop.open.dental.guide

import com.alrolor.prc2.data.RobotManager
import com.alrolor.prc2.data.mode.DentalModeManager
import com.alrolor.prc2.data.mqtt.MqttManager
import com.alrolor.prc2.data.task.SceneTask
import com.alrolor.prc2.view.scene.SceneView
import kotlinx.coroutines.coroutineScope
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import kotlinx.coroutines.channels.Channel

class GuideCallByNoConfirmSceneTask(private val callPatientData: MqttManager.CallPatientData) :
    SceneTask() {

    override val timeoutSec: Int = DentalModeManager.Guide.guidCallByNoConfirmSceneTimeoutSec

    enum class Result { START, CANCEL, TIMEOUT }

    private val resultChannel = Channel<Result>()

    private var isTtsCall = false
    override suspend fun onRun(): Result {
        return coroutineScope {
            // Calls the patient by name while nobody is standing in front of the robot
            val ttsJob = launch {
                while (true) {
                    // A null sensor value counts as nobody present.
                    if (RobotManager.isPersonSf.value == null || RobotManager.isPersonSf.value == false) {
                        isTtsCall = true
                        val nameBuilder = StringBuffer()

                        // Each character gets a trailing dot, so "ABC" is spoken as "A.B.C.님.".
                        for (character in callPatientData.patNm) {
                            nameBuilder.append(character)
                            nameBuilder.append(".")
                        }
                        RobotManager.playText("$nameBuilder님.", 1.0f)
                        RobotManager.playText("제가 안내해 드리겠습니다.", 0.7f)
                        // Announcements repeat at least 3 s apart: 2 s here plus 1 s below.
                        delay(2000)
                    }
                    delay(1000)
                }
            }

            // Stops the call announcement once a person is detected
            val personCheckJob = launch {
                while (true) {
                    // The flag makes stopText run once per call, not on every tick while a person
                    // stays.
                    if (isTtsCall && RobotManager.isPersonSf.value == true) {
                        RobotManager.stopText()
                        isTtsCall = false
                    }
                    delay(1000)
                }
            }

            val countJob = launch {
                runCountJob {
                    updateView()
                }

                // Reached only when the countdown finishes without an earlier result.
                resultChannel.send(Result.TIMEOUT)
            }

            try {
                // Only the first result is taken. The finally block cancels the endless loops,
                // which lets coroutineScope return, and silences any call still playing.
                resultChannel.receive()
            } finally {
                ttsJob.cancel()
                personCheckJob.cancel()
                countJob.cancel()
                RobotManager.stopText()
            }
        }
    }

    private fun updateView() {
        sceneView = SceneView.GuideCallByNoConfirm(callPatientData,
            countSec,
            {
                taskCoroutineScope?.launch {
                    resultChannel.send(Result.START)
                }
            },
            {
                taskCoroutineScope?.launch {
                    resultChannel.send(Result.CANCEL)
                }
            },
            {
                // Restarts the countdown and redraws with the new count.
                resetElapseSec()
                updateView()
            })
    }
}

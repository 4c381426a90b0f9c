/*
 * Runs a guide scene that calls a patient aloud and waits for the first of three outcomes: start,
 * cancel or timeout. onRun launches a speech loop, a person-detection loop and a countdown inside
 * one coroutineScope, then suspends on resultChannel until a button callback or the countdown
 * sends a Result. The speech and detection loops share isTtsCall so that a call already being
 * spoken is stopped when someone steps up. updateView pushes a SceneView.GuideCallByNoConfirm
 * carrying the countdown and the callbacks, which GuideCallByNoConfirmSceneScreen draws at fixed
 * layout coordinates.
 */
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
import androidx.compose.foundation.layout.wrapContentSize
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.SpanStyle
import androidx.compose.ui.text.buildAnnotatedString
import androidx.compose.ui.text.withStyle
import com.alrolor.prc2.R
import com.alrolor.prc2.data.task.PrcBlackBg
import com.alrolor.prc2.data.task.PrcImage
import com.alrolor.prc2.data.task.PrcText
import com.alrolor.prc2.data.task.PrcTextImageButton
import com.alrolor.prc2.data.task.lp
import com.alrolor.prc2.data.task.lpToSp
import com.alrolor.prc2.data.task.prc.loop.open.OpenCompose

class GuideCallByNoConfirmSceneTask(private val callPatientData: MqttManager.CallPatientData) :
    SceneTask() {

    override val timeoutSec: Int = DentalModeManager.Guide.guideCallByNoConfirmSceneTimeoutSec

    enum class Result { START, CANCEL, TIMEOUT }

    /**
     * Rendezvous channel: each send suspends until onRun receives it, and onRun takes only the
     * first Result.
     */
    private val resultChannel = Channel<Result>()

    /**
     * Set by the speech loop when it starts a call and cleared by the detection loop after it
     * stops the speech.
     */
    private var isTtsCall = false
    override suspend fun onRun(): Result {
        return coroutineScope {
            // Calls the patient by name while nobody is standing in front of the robot
            val ttsJob = launch {
                while (true) {
                    // A null detection value counts as nobody present, so the call starts even
                    // before the first detection value arrives.
                    if (RobotManager.isPersonSf.value == null || RobotManager.isPersonSf.value == false) {
                        isTtsCall = true
                        val nameBuilder = StringBuffer()

                        // Each character is followed by a period, so a three-character name ABC
                        // becomes A.B.C. before the suffix is added.
                        for (character in callPatientData.patNm) {
                            nameBuilder.append(character)
                            nameBuilder.append(".")
                        }
                        RobotManager.playText("${nameBuilder}님.", 1.0f)
                        RobotManager.playText("제가 안내해 드리겠습니다.", 0.7f)
                        // With nobody present a round repeats about every 3 seconds (this 2000
                        // plus the 1000 below); otherwise the sensor is polled every second.
                        delay(2000)
                    }
                    delay(1000)
                }
            }

            // Stops the call announcement once a person is detected
            val personCheckJob = launch {
                while (true) {
                    // Acts only when the speech loop has started a call, and checks once a second,
                    // so speech can go on for up to a second after a person appears.
                    if (isTtsCall && RobotManager.isPersonSf.value == true) {
                        RobotManager.stopText()
                        isTtsCall = false
                    }
                    delay(1000)
                }
            }

            val countJob = launch {
                // updateView is passed as runCountJob's block so the scene can be redrawn with the
                // current countSec; once runCountJob returns, the countdown is treated as expired.
                runCountJob {
                    updateView()
                }

                resultChannel.send(Result.TIMEOUT)
            }

            try {
                // Whichever Result arrives first becomes the return value of onRun.
                resultChannel.receive()
            } finally {
                // Cancels all three loops and silences speech whether onRun returns a result or is
                // itself cancelled.
                ttsJob.cancel()
                personCheckJob.cancel()
                countJob.cancel()
                RobotManager.stopText()
            }
        }
    }

    private fun updateView() {
        setSceneView(SceneView.GuideCallByNoConfirm(callPatientData,
            countSec,
            {
                // If taskCoroutineScope is null, the button press sends nothing.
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
                // Restarts the elapsed count and redraws at once so the cancel label shows the
                // refreshed countSec.
                resetElapseSec()
                updateView()
            }))
    }
}

@Composable
fun GuideCallByNoConfirmSceneScreen(sceneView: SceneView.GuideCallByNoConfirm) {
    PrcBlackBg {
        PrcImage(
            R.drawable.scene_guide_call_icon,
            Modifier.lp(900, 166, 120, 120),
        )

        // The patient name and the position code are highlighted; the box spans the full 1920
        // width and wrapContentSize centres the text within it.
        PrcText(
            text = buildAnnotatedString {
                withStyle(style = SpanStyle(color = OpenCompose.highlightTextColor)) {
                    append(sceneView.callPatientData.patNm)
                }
                append("님, ")
                withStyle(style = SpanStyle(color = OpenCompose.highlightTextColor)) {
                    append(sceneView.callPatientData.posCd)
                }
                append("(으)로 안내해 드리겠습니다.")
            },
            modifier = Modifier.lp(0, 333, 1920, 107).wrapContentSize(),
            color = OpenCompose.textColor,
            fontSize = OpenCompose.largeFontSize.lpToSp(),
        )

        PrcText(
            text = buildAnnotatedString {
                append("정확한 진료를 위해\n")
                withStyle(style = SpanStyle(color = OpenCompose.highlight2TextColor)) {
                    append("본인")
                }
                append("이신 경우에만 출발 버튼을 눌러주세요.")
            },
            modifier = Modifier.lp(611, 475, 698, 106).wrapContentSize(),
            color = OpenCompose.textColor,
            fontSize = OpenCompose.smallFontSize.lpToSp(),
        )

        PrcImage(
            R.drawable.scene_guide_no_confirm_warning_text,
            Modifier.lp(702, 914, 516, 29),
        )

        PrcTextImageButton(
            x = 702,
            y = 753,
            w = 516,
            h = 132,
            resId = R.drawable.scene_guide_no_confirm_start_btn,
            text = "출발",
            color = OpenCompose.textColor,
            fontSize = OpenCompose.largeButtonFontSize,
            onClick = sceneView.onStart,
        )

        // The label includes countSec, so it changes each time updateView sends a new SceneView.
        PrcTextImageButton(
            x = 422,
            y = 943,
            w = 516,
            h = 103,
            resId = R.drawable.scene_guide_no_confirm_cancel_btn,
            text = "취소(${sceneView.countSec})",
            color = Color.DarkGray,
            fontSize = OpenCompose.largeButtonFontSize,
            onClick = sceneView.onCancel,
        )

        // Wired to onDelay, which extends the countdown instead of ending the scene.
        PrcTextImageButton(
            x = 982,
            y = 943,
            w = 516,
            h = 103,
            resId = R.drawable.scene_guide_no_confirm_cancel_btn,
            text = "입력 시간 연장",
            color = Color.DarkGray,
            fontSize = OpenCompose.largeButtonFontSize,
            onClick = sceneView.onDelay,
        )
    }
}

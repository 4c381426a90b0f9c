/*
 * Tells a called patient they have reached their treatment position, both as spoken text and as a
 * screen with the name and position highlighted, a short message and a counting OK button.
 * GuideCompleteSceneTask supplies the timeout, the speech string and a SceneView.GuideShowComplete
 * that carries the patient data, the current countSec and an onOk callback.
 * GuideShowCompleteSceneScreen draws that SceneView. When the scene begins, the task also sends a
 * change-patient request over MQTT and waits up to five seconds for the reply, ignoring how the
 * wait ends.
 */
package com.alrolor.prc2.data.task.prc.loop.open.dental.guide

import com.alrolor.prc2.data.mode.DentalModeManager
import com.alrolor.prc2.data.mqtt.Mqtt
import com.alrolor.prc2.data.mqtt.MqttManager
import com.alrolor.prc2.data.task.NoticeSceneTask
import com.alrolor.prc2.view.scene.SceneView

import kotlinx.coroutines.MainScope
import kotlinx.coroutines.cancel
import kotlinx.coroutines.launch
import kotlinx.coroutines.withTimeout
import kotlinx.coroutines.flow.onSubscription
import androidx.compose.foundation.layout.wrapContentSize
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.SpanStyle
import androidx.compose.ui.text.buildAnnotatedString
import androidx.compose.ui.text.withStyle
import com.alrolor.prc2.R
import com.alrolor.prc2.data.task.PrcImageBg
import com.alrolor.prc2.data.task.PrcText
import com.alrolor.prc2.data.task.PrcTextImageButton
import com.alrolor.prc2.data.task.lp
import com.alrolor.prc2.data.task.lpToSp
import com.alrolor.prc2.data.task.prc.loop.open.OpenCompose

class GuideCompleteSceneTask(
    private val callPatientData: MqttManager.CallPatientData,
) : NoticeSceneTask() {
    override val timeoutSec: Int = DentalModeManager.Guide.guideShowCompleteSceneTimeoutSec

    override val ttsText: String = "${callPatientData.patNm}님 ${callPatientData.posCd}에 도착하였습니다."

    /**
     * A getter, so each read builds a new SceneView holding the countSec of that moment, which the
     * button shows as "확인(n)".
     */
    override val sceneView: SceneView
        get() = SceneView.GuideShowComplete(
            callPatientData = callPatientData,
            countSec = countSec,
            onOk = { onOk() },
        )

    override fun onBegin() {
        super.onBegin()

        // A fresh MainScope is created and not kept, so nothing else stops this coroutine; it ends
        // only on the matching reply or when the timeout expires.
        MainScope().launch {
            try {
                // If no message on that topic arrives within 5000 ms, withTimeout throws, and the
                // catch below absorbs it.
                withTimeout(5000) {
                    // collect never completes by itself. cancel() stops the timeout scope on the
                    // matching topic, and the catch ends the wait. The request goes out once the
                    // collector listens, so a prompt reply is not lost.
                    MqttManager.sharedFlow.onSubscription { MqttManager.sendChangePatientForTreatment(callPatientData) }.collect { callbackState ->
                        if (callbackState is Mqtt.CallbackState.MessageArrived && callbackState.topic == "client/changePatientForTreatment") {
                            cancel()
                        }
                    }
                }
            } catch (e: Exception) {
                // timeout or cancellation ends the wait for the reply
            }
        }
    }
}

@Composable
fun GuideShowCompleteSceneScreen(sceneView: SceneView.GuideShowComplete) {
    PrcImageBg(R.drawable.scene_common_notice_bg) {
        PrcText(
            text = buildAnnotatedString {
                // The patient name and the position get highlightTextColor, and the rest of the
                // line uses textColor, so the screen shows the same sentence as ttsText with the
                // two values stressed.
                withStyle(
                    style = SpanStyle(
                        color = OpenCompose.highlightTextColor,
                    )
                ) {
                    append(sceneView.callPatientData.patNm)
                }

                append("님 ")

                withStyle(
                    style = SpanStyle(
                        color = OpenCompose.highlightTextColor,
                    )
                ) {
                    append(sceneView.callPatientData.posCd)
                }

                append("에\n 도착하였습니다.")
            },
            modifier = Modifier
                .lp(x = 0, y = 157, width = 1920, height = 107)
                .wrapContentSize(),
            color = OpenCompose.textColor,
            fontSize = lpToSp(OpenCompose.largeFontSize),
        )

        // The box runs from x 494 with width 933, so its centre is near 960, matching the centred
        // title above.
        PrcText(
            text = "모니터에 본인 이름 확인 바랍니다.\n치료 잘 받으시고 빠르게 건강 회복하시기를 바랍니다.",
            modifier = Modifier
                .lp(x = 494, y = 421, width = 933, height = 105)
                .wrapContentSize(),
            color = OpenCompose.textColor,
            fontSize = lpToSp(OpenCompose.smallFontSize),
        )

        // 702 + 516 / 2 = 960, so the button is centred horizontally. Its click runs the task's
        // onOk.
        PrcTextImageButton(
            x = 702,
            y = 943,
            w = 516,
            h = 103,
            resId = R.drawable.scene_guide_no_confirm_start_btn,
            text = "확인(${sceneView.countSec})",
            color = OpenCompose.textColor,
            fontSize = OpenCompose.largeButtonFontSize,
            onClick = sceneView.onOk,
        )
    }
}

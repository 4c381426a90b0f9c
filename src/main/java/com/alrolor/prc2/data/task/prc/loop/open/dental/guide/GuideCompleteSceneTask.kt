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

class GuideCompleteSceneTask(
    private val callPatientData: MqttManager.CallPatientData,
) : NoticeSceneTask() {
    override val timeoutSec: Int = DentalModeManager.Guide.guideShowCompleteSceneTimeoutSec

    override val ttsText: String = "${callPatientData.patNm}님 ${callPatientData.posCd}에 도착하였습니다."

    override val sceneView: SceneView
        get() = SceneView.GuideShowComplete(
            callPatientData = callPatientData,
            countSec = countSec,
            onOk = { onOk() },
        )

    override fun onBegin() {
        super.onBegin()

        // Runs in its own MainScope, so it lasts until the reply arrives or the timeout fires.
        MainScope().launch {
            try {
                // The reply wait is limited to 5000 ms.
                withTimeout(5000) {
                    MqttManager.sendChangePatientForTreatment(callPatientData)

                    // collect never completes by itself. cancel() stops the timeout scope on the
                    // matching topic, and the catch ends the wait.
                    MqttManager.sharedFlow.collect { callbackState ->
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

/*
 * Looks up a patient by id over MQTT while a popup shows a spinner and a cancel button with a
 * countdown. onRun starts two coroutines that race to send into resultChannel. The countdown sends
 * Timeout when it ends, and the lookup sends the parsed reply or a failure. The cancel button
 * sends Abort through onAbort. onRun returns the first value it receives, and then cancels both of
 * its own coroutines.
 */
package com.alrolor.prc2.data.task.prc.loop.open.dental.accept.qr

import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import com.alrolor.prc2.data.task.lp
import com.alrolor.prc2.data.task.prc.loop.open.dental.accept.AcceptPopupBg
import com.alrolor.prc2.data.task.prc.loop.open.dental.accept.AcceptPopupConfirmButton
import com.alrolor.prc2.data.task.prc.loop.open.dental.accept.AcceptPopupMainText
import com.alrolor.prc2.view.popup.PopupView
import com.alrolor.prc2.data.mode.DentalModeManager
import com.alrolor.prc2.data.mqtt.Mqtt
import com.alrolor.prc2.data.mqtt.MqttManager
import com.alrolor.prc2.data.task.PopupTask
import com.google.gson.JsonParser
import kotlinx.coroutines.cancel
import kotlinx.coroutines.channels.Channel
import kotlinx.coroutines.coroutineScope
import kotlinx.coroutines.launch
import kotlinx.coroutines.flow.onSubscription

@Composable
fun QrCheckPatientStartPopupScreen(popupView: PopupView.QrCheckPatientStart) = AcceptPopupBg {
    AcceptPopupMainText("환자 정보 조회 중...")

    Box(
        modifier = Modifier.lp(896, 481, 106, 106)
    ) {
        CircularProgressIndicator(
            modifier = Modifier.fillMaxSize()
        )
    }

    // The button shows the seconds left and calls onAbort when pressed.
    AcceptPopupConfirmButton(
        "취소 (${popupView.countSec})",
        popupView.onAbort
    )
}

class QrCheckPatientStartPopupTask(
    private val patId: String
): PopupTask() {

    override val timeoutSec: Int = DentalModeManager.Accept.Qr.checkPatientStartTimeoutSec

    /**
     * Ok holds the first patient entry from the reply. Fail tells apart a publish that did not go
     * out, a reply that could not be parsed, and a reply that reported a problem.
     */
    sealed class Result {
        class Ok(val checkPatientData: MqttManager.CheckPatientData): Result()
        class Fail(val reason: Reason): Result() {
            sealed class Reason {
                data object Publish: Reason()
                data object ResponseException: Reason()
                class ResponseFail(val message: String): Reason()
                class ResponseError(val message: String): Reason()
            }
        }
        data object Abort: Result()
        data object Timeout: Result()
    }

    /**
     * Channel() has no buffer, so each send waits until onRun receives. onRun receives only once,
     * and it cancels its two senders after that, so the later ones never deliver.
     */
    var resultChannel: Channel<Result> = Channel()

    override suspend fun onRun(): Result {
        return coroutineScope {
            // The block refreshes the popup with the current countSec on each update from
            // runCountJob. Timeout is sent only after runCountJob returns.
            var countJob = launch {
                runCountJob {
                    setPopupView(PopupView.QrCheckPatientStart(countSec, onAbort = ::onAbort))
                }

                resultChannel.send(Result.Timeout)
            }

            var checkPatientJob = launch {
                resultChannel.send(getResponse { MqttManager.sendCheckPatient(patId) })
            }

            // finally also runs when receive is cancelled, so neither job outlives onRun.
            try {
                resultChannel.receive()
            } finally {
                checkPatientJob.cancel()
                countJob.cancel()
            }
        }
    }

    /**
     * The button callback is not a suspend function, so the send runs in the task's own scope. If
     * taskCoroutineScope is null, nothing is sent and the countdown goes on.
     */
    private fun onAbort() {
        taskCoroutineScope?.launch {
            resultChannel.send(Result.Abort)
        }
    }

    private suspend fun getResponse(send: suspend () -> Boolean): Result {
        // Abort stays only if the collector is cancelled before any branch sets a result.
        var result: Result = Result.Abort

        // The scope waits for the collector, so getResponse returns only after a failed publish or
        // a handled reply cancels it.
        coroutineScope {
            launch {
                // The request goes out once the collector listens, so a prompt reply is not lost.
                MqttManager.sharedFlow.onSubscription {
                    // If send returns false, no reply can come, so the collector stops and the
                    // result is a Publish failure.
                    if (!send()) {
                        result = Result.Fail(Result.Fail.Reason.Publish)
                        this@launch.cancel()
                    }
                }.collect { callbackState ->
                    when (callbackState is Mqtt.CallbackState.MessageArrived
                            && callbackState.topic == "client/checkPatient") {
                        true -> {
                            try {
                                val rootJsonObj = JsonParser.parseString(callbackState.message.toString()).asJsonObject

                                val responseHead = MqttManager.parseResponseHead(rootJsonObj)

                                // For example, a head result of "OK" with an empty checkPatientArr
                                // gives ResponseFail with the head's message. A head result other
                                // than "OK" gives ResponseFail as well.
                                if (responseHead.result == "OK") {

                                    val responseJsonObj = rootJsonObj.get("response").asJsonObject

                                    if (responseJsonObj != null) {
                                        val checkPatientJsonArr = responseJsonObj.get("checkPatientArr").asJsonArray

                                        if (checkPatientJsonArr.isEmpty.not()) {
                                            // Only the first entry is used, and any further
                                            // entries are ignored. A missing key or a value of the
                                            // wrong type throws, and the catch below turns that
                                            // into ResponseException.
                                            val patId = checkPatientJsonArr[0].asJsonObject["patId"].asString
                                            val patNm = checkPatientJsonArr[0].asJsonObject["patNm"].asString
                                            val patDob = checkPatientJsonArr[0].asJsonObject["patDob"].asString
                                            val patHp = checkPatientJsonArr[0].asJsonObject["patHp"].asString

                                            val data = MqttManager.CheckPatientData(
                                                patId = patId,
                                                patNm = patNm,
                                                patDob = patDob,
                                                patHp = patHp
                                            )

                                            result = Result.Ok(data)
                                        } else {
                                            result = Result.Fail(Result.Fail.Reason.ResponseFail(responseHead.message))
                                        }
                                    } else {
                                        result = Result.Fail(Result.Fail.Reason.ResponseError(responseHead.message))
                                    }
                                } else {
                                    result = Result.Fail(Result.Fail.Reason.ResponseFail(responseHead.message))
                                }

                            } catch (e: Exception) {
                                result = Result.Fail(Result.Fail.Reason.ResponseException)
                            }
                            // Stop collecting once the checkPatient response has been handled
                            cancel()
                        }
                        false -> {}
                    }
                }
            }
        }

        return result
    }
}

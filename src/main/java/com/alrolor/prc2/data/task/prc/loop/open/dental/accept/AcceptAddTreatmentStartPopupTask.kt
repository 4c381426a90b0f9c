/*
 * Runs a popup task that asks the MQTT server to add a retreatment for one patient, then ends on
 * whichever happens first: the server's reply, the countdown running out, or the user pressing
 * cancel. onRun starts a countdown job that redraws the popup and a request job, and both feed one
 * channel. The first value received becomes the task result, and both jobs are then cancelled. The
 * composable draws the popup from the PopupView that updateView builds.
 */
package com.alrolor.prc2.data.task.prc.loop.open.dental.accept

import com.alrolor.prc2.data.mqtt.Mqtt
import com.alrolor.prc2.data.mqtt.MqttManager
import com.alrolor.prc2.data.mode.DentalModeManager
import com.alrolor.prc2.data.task.PopupTask
import com.alrolor.prc2.view.popup.PopupView
import com.google.gson.JsonParser
import kotlinx.coroutines.cancel
import kotlinx.coroutines.channels.Channel
import kotlinx.coroutines.coroutineScope
import kotlinx.coroutines.launch
import kotlinx.coroutines.flow.onSubscription
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.SpanStyle
import androidx.compose.ui.text.buildAnnotatedString
import androidx.compose.ui.text.withStyle
import com.alrolor.prc2.data.task.lp
import com.alrolor.prc2.data.task.lpToSp

/**
 * About 치과모드 오픈 루프 - 접수 대기 화면 - 내원 시작 팝업 task
 */
class AcceptAddTreatmentStartPopupTask(
    private val patId: String,
    private val patName: String
) : PopupTask() {
    /** task 결과 sealed class */
    sealed class Result {
        class Ok(val message: String): Result()
        class Fail(val reason: Reason): Result() {
            sealed class Reason {
                object Publish: Reason()
                class ResponseFail(val message: String): Reason()
                object ResponseException: Reason()
            }
        }
        object Timeout: Result()
        object Abort: Result()
    }

    /**
     * Rendezvous channel with no buffer, shared by the countdown, the request and the cancel
     * button. onRun receives from it only once, so the first sender decides the result.
     */
    private var resultChannel = Channel<Result>()

    override val timeoutSec = DentalModeManager.Accept.addTreatmentStartPopupTimeoutSec

    override suspend fun onRun(): Result =
        coroutineScope {
            val countJob = launch {
                runCountJob {
                    // 화면 갱신
                    updateView()
                }
                // Reached only after runCountJob returns, so Timeout is sent only when the
                // countdown finishes before any other result is received.
                resultChannel.send(Result.Timeout)
            }
            val addTreatmentJob = launch {
                resultChannel.send(getResponse { MqttManager.sendAddRetreatment(patId) })
            }
            try {
                resultChannel.receive()
            } finally {
                addTreatmentJob.cancel() // job 종료
                countJob.cancel() // job 종료
            }
        }

    private fun updateView() {
        setPopupView(
            PopupView.AcceptAddTreatmentStart(
                patName,
                countSec,
                onAbort = { onAbort() }
            )
        )
    }

    private fun onAbort() {
        // The click callback is not suspending, so the send is launched in the task scope; if
        // taskCoroutineScope is null, no Abort is sent.
        taskCoroutineScope?.launch {
            resultChannel.send(Result.Abort)
        }
    }

    private suspend fun getResponse(send: suspend () -> Boolean): Result {
        // Stays Timeout only if the collector ends without a matching reply or a publish failure
        // setting it.
        var result: Result = Result.Timeout
        coroutineScope {
            launch {
                // The request goes out once the collector listens, so a prompt reply is not lost.
                MqttManager.sharedFlow.onSubscription {
                    if (!send()) {
                        result = Result.Fail(Result.Fail.Reason.Publish)
                        // Cancelling the collector makes getResponse return Fail(Publish) at once
                        // instead of waiting for a reply that will never come.
                        this@launch.cancel()
                    }
                }.collect {
                    if(it is Mqtt.CallbackState.MessageArrived) {
                        // Messages on other topics are skipped and collection keeps waiting.
                        if(it.topic == "client/addRetreatment") {
                            result = try {
                                val rootJsonObj = JsonParser.parseString(it.message.toString()).asJsonObject
                                val responseHead = MqttManager.parseResponseHead(rootJsonObj)
                                // For example, a response head with result "OK" and message "done"
                                // gives Ok("done"), while "NG" gives Fail(ResponseFail("NG"'s
                                // message)). Input that is not a JSON object, or a failing
                                // parseResponseHead, ends in the catch and gives
                                // ResponseException.
                                if (responseHead.result == "OK") {
                                    Result.Ok(responseHead.message)
                                } else {
                                    Result.Fail(Result.Fail.Reason.ResponseFail(responseHead.message))
                                }
                            } catch (e: Exception) {
                                Result.Fail(Result.Fail.Reason.ResponseException)
                            }
                            // Here this is the launched coroutine, so cancelling it stops
                            // collection after the first matching reply. The enclosing
                            // coroutineScope then finishes normally and result is returned.
                            this.cancel()
                        }
                    }
                }
            }
        }
        return result
    }
}

@Composable
fun AcceptAddTreatmentStartPopupScreen(
    popupView: PopupView.AcceptAddTreatmentStart
){
    AcceptPopupBg {
        AcceptPopupMainText("접수 진행 중...")
        val subText = buildAnnotatedString {
            withStyle(style = SpanStyle(
                color = AcceptPopupCompose.textHighlightColor,
                fontSize = AcceptPopupCompose.subTextHighlightFontSize.lpToSp()
            )) {
                append(popupView.patName)
            }
            append("님의 접수 요청 중입니다.")
        }
        AcceptPopupSubText(subText)

        Box(
            modifier = Modifier.lp(896, 481, 106, 106),
            contentAlignment = Alignment.TopStart
        ) {
            CircularProgressIndicator(
                modifier = Modifier.fillMaxSize()
            )
        }

        // The label reads countSec from the current PopupView, so each updateView call changes it.
        // With countSec 5, the label is "취소 (5)".
        AcceptPopupConfirmButton(
            "취소 (${popupView.countSec})",
            popupView.onAbort
        )
    }
}

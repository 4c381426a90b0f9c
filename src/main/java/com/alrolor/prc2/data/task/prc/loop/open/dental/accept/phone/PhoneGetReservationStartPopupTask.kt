/*
 * Looks up reservations for an entered phone number over MQTT while a popup shows a spinner and a
 * cancel button with a countdown. onRun races two coroutines: a countdown that yields Timeout, and
 * a request that yields the parsed server reply. The cancel button is a third source that sends
 * Abort through the same channel. The first Result received is returned, and both coroutines are
 * then cancelled. getResponse subscribes to MqttManager.sharedFlow before publishing, waits for
 * the client/getReservation topic, and maps the JSON reply to Ok or one of the Fail reasons.
 */
package com.alrolor.prc2.data.task.prc.loop.open.dental.accept.phone

import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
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

/**
 * Renders the lookup popup: a fixed status text, an indeterminate spinner and a cancel button
 * whose label shows popupView.countSec; tapping it calls popupView.onAbort, which updateView wires
 * to the task's onAbort.
 */
@Composable
fun PhoneGetReservationStartPopupScreen(popupView: PopupView.PhoneGetReservationStart) {

    // BG
    AcceptPopupBg {

        // Main Text
        AcceptPopupMainText(
            text = "예약 정보 확인 중..."
        )

        // Progress Bar
        Box(
            modifier = Modifier.lp(896, 481, 106, 106),
            contentAlignment = Alignment.TopStart
        ) {
            CircularProgressIndicator(
                modifier = Modifier.fillMaxSize()
            )
        }

        // Cancel Button
        AcceptPopupConfirmButton(
            text = "취소 (${popupView.countSec})",
            onClick = popupView.onAbort
        )
    }
}

/**
 * 예약 처리 단계에서 서버에게 예약 정보를 요청하는 작업(Task)
 *
 * - 입력한 전화번호로 예약 정보를 조회한다.
 */
class PhoneGetReservationStartPopupTask(
    private val phoneNumber: String
) : PopupTask() {
    /**
     * 예약 요청 결과 종류
     */
    sealed class Result {
        /**
         * 예약 조회 실패
         */
        class Fail(
            val reason: Reason
        ) : Result() {
            /**
             * 예약 조회 실패 원인
             */
            sealed class Reason {
                /**
                 * 발송 실패
                 */
                data object Publish : Reason()

                /**
                 * 수신 결과를 처리할 수 없음
                 */
                data object ResponseException : Reason()

                /**
                 * 응답 데이터가 없음
                 *
                 * @param message 오류 내용
                 */
                class ResponseError(
                    val message: String
                ) : Reason()

                /**
                 * Mqtt 요청 오류
                 *
                 * @param message 오류 메시지
                 */
                class ResponseFail(
                    val message: String
                ) : Reason()
            }
        }

        /**
         * 중단
         */
        data object Abort : Result() {}

        /**
         * Timeout
         */
        data object Timeout : Result() {}

        /**
         * 예약 조회 성공
         *
         * @property result 결과 내용
         * @property message 결과 메시지
         * @property reservationData 예약 데이터
         */
        class Ok(
            val result: String,
            val message: String,
            val reservationData: MqttManager.ReservationData
        ) : Result()
    }

    /**
     * Created with the default rendezvous capacity, so each send suspends until onRun receives;
     * only the first of Timeout, Abort or the reply is consumed.
     */
    private var resultChannel = Channel<Result>()

    override val timeoutSec: Int = DentalModeManager.Accept.Phone.getReservationStartPopupTimeoutSec

    /**
     * Returns whichever result reaches resultChannel first; if the reply arrives before the count
     * ends, its Ok or Fail is returned and countJob is cancelled before it can send Timeout.
     */
    override suspend fun onRun(): Result = coroutineScope {
        val countJob = launch {
            // Timeout is sent only once runCountJob returns, so the count decides when the task
            // gives up.
            runCountJob { updateView() }
            resultChannel.send(Result.Timeout)
        }
        val getReservationJob = launch {
            // 예약 정보 조회 요청, 응답 수신
            resultChannel.send(getResponse { MqttManager.sendGetReservation(phoneNumber) })
        }

        try {
            // 작업 결과 리턴
            resultChannel.receive()
        } finally {
            // Cancelling both jobs in finally also runs when onRun itself is cancelled, and it
            // stops the MQTT collector inside getResponse if the lookup lost the race.
            getReservationJob.cancel()
            countJob.cancel()
        }
    }

    /**
     * 뷰 갱신
     */
    private fun updateView() {
        // A new PopupView is built on each call so the cancel label shows the current countSec.
        setPopupView(
            PopupView.PhoneGetReservationStart(countSec) {
                // 중단 버튼 콜백 처리
                onAbort()
            }
        )
    }

    /**
     * 중단
     */
    private fun onAbort() {
        // 작업 결과값으로 중단값을 설정
        taskCoroutineScope?.launch {
            // Launched on taskCoroutineScope because the click callback is not a suspend context;
            // if that scope is null, nothing is sent.
            resultChannel.send(Result.Abort)
        }
    }

    /**
     * 예약 서버 응답
     *
     * @return 요청 결과
     */
    private suspend fun getResponse(send: suspend () -> Boolean): Result {
        var response: Result = Result.Timeout

        // coroutineScope returns only after the launched collector finishes, which happens when
        // one of the cancel calls below runs, so response is final when it is read.
        coroutineScope {
            launch {
                // The request goes out once the collector listens, so a prompt reply is not lost.
                MqttManager.sharedFlow.onSubscription {
                    if (!send()) {
                        // 요청 Publish 실패
                        response = Result.Fail(Result.Fail.Reason.Publish)
                        // Cancels only the collecting coroutine; the enclosing coroutineScope then
                        // completes normally and getResponse returns the Publish failure.
                        this@launch.cancel()
                    }
                }.collect {
                    if (it is Mqtt.CallbackState.MessageArrived
                        && it.topic == "client/getReservation") {
                        try {
                            // Any parse or field-access error from here on, such as a missing key
                            // or a non-string value, lands in the catch and yields
                            // ResponseException.
                            val rootJsonObj = JsonParser.parseString(it.message.toString()).asJsonObject
                            val responseHead = MqttManager.parseResponseHead(rootJsonObj)

                            // Only the exact head result "OK" counts as success; any other value
                            // becomes ResponseFail carrying the head message.
                            if (responseHead.result == "OK") {
                                // 응답 성공
                                val responseJsonObj = rootJsonObj["response"].asJsonObject

                                if (responseJsonObj != null) {
                                    // 예약 정보 파싱
                                    val reservationJsonArray =
                                        responseJsonObj["reservationArr"].asJsonArray
                                    // Each array entry must provide patId, patNm, birthYmd, drCd
                                    // and drNm. For example, two complete entries give an Ok whose
                                    // ReservationData holds the phone number and two items, and an
                                    // empty array gives zero items.
                                    val reservationItemDataList =
                                        ArrayList<MqttManager.ReservationItemData>()

                                    // 예약 정보 리스트로 변환
                                    reservationJsonArray.forEach { reservationJson ->
                                        val patId = reservationJson.asJsonObject["patId"].asString
                                        val patNm = reservationJson.asJsonObject["patNm"].asString
                                        val birthYmd = reservationJson.asJsonObject["birthYmd"].asString
                                        val drCd = reservationJson.asJsonObject["drCd"].asString
                                        val drNm = reservationJson.asJsonObject["drNm"].asString
                                        reservationItemDataList.add(MqttManager.ReservationItemData(patId, patNm, birthYmd, drCd, drNm))
                                    }

                                    // 수신 성공
                                    response = Result.Ok(
                                        result = responseHead.result,
                                        message = responseHead.message,
                                        reservationData = MqttManager.ReservationData(
                                            phoneNumber,
                                            reservationItemDataList.toTypedArray()
                                        )
                                    )
                                } else {
                                    // 데이터 오류
                                    response = Result.Fail(Result.Fail.Reason.ResponseError(responseHead.message))
                                }
                            } else {
                                // 예약 조회 실패
                                response = Result.Fail(Result.Fail.Reason.ResponseFail(responseHead.message))
                            }
                        } catch (e: Exception) {
                            // 응답 처리 실패
                            response = Result.Fail(Result.Fail.Reason.ResponseException)
                        }

                        // 응답 수집 종료
                        cancel()
                    }
                }
            }
        }

        return response
    }
}

/*
 * Shows a timed notice popup reporting that a reservation lookup by phone did not succeed,
 * together with the Compose screen that draws it. The task keeps the lookup result and reads its
 * timeout from DentalModeManager.Accept.Phone. Each time popupView is read, it builds a
 * PopupView.PhoneGetReservationFail carrying the result, the current countSec and its own onOk.
 * The screen shows a fixed main text, a sub text chosen from the result and its failure reason,
 * and a confirm button that shows the remaining count.
 */
package com.alrolor.prc2.data.task.prc.loop.open.dental.accept.phone

import androidx.compose.runtime.Composable

import com.alrolor.prc2.data.mode.DentalModeManager
import com.alrolor.prc2.data.task.NoticePopupTask
import com.alrolor.prc2.data.task.prc.loop.open.dental.accept.AcceptPopupBg
import com.alrolor.prc2.data.task.prc.loop.open.dental.accept.AcceptPopupConfirmButton
import com.alrolor.prc2.data.task.prc.loop.open.dental.accept.AcceptPopupMainText
import com.alrolor.prc2.data.task.prc.loop.open.dental.accept.AcceptPopupSubText
import com.alrolor.prc2.view.popup.PopupView

class PhoneGetReservationFailPopupTask(
    val result: PhoneGetReservationStartPopupTask.Result,
) :
    NoticePopupTask() {

    override val timeoutSec: Int = DentalModeManager.Accept.Phone.getReservationFailPopupTimeoutSec

    /**
     * A getter rather than a stored value, so every read picks up countSec as it is at that
     * moment. A value stored once would freeze the count shown on the button.
     */
    override val popupView: PopupView get() {
        return PopupView.PhoneGetReservationFail(
            result = result,
            countSec = countSec,
            onOk = ::onOk,
        )
    }
}

@Composable
fun PhoneGetReservationFailPopupScreen(popupView: PopupView.PhoneGetReservationFail) {
    AcceptPopupBg {
        AcceptPopupMainText(
            text = "예약 정보 확인 실패",
        )

        // Each result type maps to one sub text. Ok maps to an empty string, and Fail is split
        // again by its reason. Only ResponseError and ResponseFail add their message in
        // parentheses.
        AcceptPopupSubText(
            text = when (popupView.result) {
                is PhoneGetReservationStartPopupTask.Result.Abort -> "사용자 취소"
                is PhoneGetReservationStartPopupTask.Result.Fail -> {
                    when (val reason = popupView.result.reason) {
                        is PhoneGetReservationStartPopupTask.Result.Fail.Reason.Publish -> {
                            "전송 실패"
                        }

                        is PhoneGetReservationStartPopupTask.Result.Fail.Reason.ResponseError -> {
                            "응답 메세지 애러 (${reason.message})"
                        }

                        is PhoneGetReservationStartPopupTask.Result.Fail.Reason.ResponseException -> {
                            "응답 메세지 분석 애러"
                        }

                        is PhoneGetReservationStartPopupTask.Result.Fail.Reason.ResponseFail -> {
                            "응답 메세지 실패 (${reason.message})"
                        }
                    }
                }

                is PhoneGetReservationStartPopupTask.Result.Ok -> {
                    ""
                }

                is PhoneGetReservationStartPopupTask.Result.Timeout -> {
                    "응답 시간 초과"
                }
            }
        )

        // The label shows the remaining count; for example, countSec 5 gives "확인 (5)". A click
        // calls the task's onOk through the view.
        AcceptPopupConfirmButton(
            text = "확인 (${popupView.countSec})",
            onClick = popupView.onOk
        )
    }
}

/*
 * Shows why a patient lookup failed. The task wraps a Result from QrCheckPatientStartPopupTask,
 * and the screen turns that result into a heading, one reason line and a confirm button that shows
 * the countdown. popupView builds a fresh PopupView on every read, so each read carries the
 * current countSec and the onOk callback.
 */
package com.alrolor.prc2.data.task.prc.loop.open.dental.accept.qr

import androidx.compose.runtime.Composable
import com.alrolor.prc2.data.mode.DentalModeManager
import com.alrolor.prc2.data.task.NoticePopupTask
import com.alrolor.prc2.data.task.prc.loop.open.dental.accept.AcceptPopupBg
import com.alrolor.prc2.data.task.prc.loop.open.dental.accept.AcceptPopupConfirmButton
import com.alrolor.prc2.data.task.prc.loop.open.dental.accept.AcceptPopupMainText
import com.alrolor.prc2.data.task.prc.loop.open.dental.accept.AcceptPopupSubText
import com.alrolor.prc2.view.popup.PopupView

class QrCheckPatientFailPopupTask(
    val result: QrCheckPatientStartPopupTask.Result
) : NoticePopupTask() {
    /**
     * The countdown length comes from the dental mode settings, not from the result.
     */
    override val timeoutSec = DentalModeManager.Accept.Qr.checkPatientFailTimeoutSec

    override val popupView: PopupView
        get() = PopupView.QrCheckPatientFail(result, countSec) { onOk() }
}

@Composable
fun QrCheckPatientFailPopupScreen(popupView: PopupView.QrCheckPatientFail) = AcceptPopupBg {
    AcceptPopupMainText("환자 정보 조회 실패")

    // Ok has nothing to explain, so it maps to an empty line. Only ResponseError and ResponseFail
    // add the server's message, in parentheses.
    AcceptPopupSubText(
        when (val res = popupView.result) {
            is QrCheckPatientStartPopupTask.Result.Abort -> "사용자 취소"
            is QrCheckPatientStartPopupTask.Result.Fail -> when (val reason = res.reason) {
                is QrCheckPatientStartPopupTask.Result.Fail.Reason.Publish -> "전송 실패"
                is QrCheckPatientStartPopupTask.Result.Fail.Reason.ResponseError -> "응답 메세지 애러(${reason.message})"
                is QrCheckPatientStartPopupTask.Result.Fail.Reason.ResponseException -> "응답 메세지 분석 애러"
                is QrCheckPatientStartPopupTask.Result.Fail.Reason.ResponseFail -> "응답 메세지 실패(${reason.message})"
            }

            is QrCheckPatientStartPopupTask.Result.Ok -> ""
            is QrCheckPatientStartPopupTask.Result.Timeout -> "응답 시간 초과"
        }
    )

    AcceptPopupConfirmButton(
        "확인 (${popupView.countSec})",
        popupView.onOk
    )
}

/*
 * Shows a timed notice popup after adding a treatment at reception fails. The task takes its
 * timeout from DentalModeManager.Accept and builds a PopupView.AcceptAddTreatmentFail holding the
 * result, the current countSec and an onOk callback. The composable draws that view, picking
 * sub-text from the result.
 */
package com.alrolor.prc2.data.task.prc.loop.open.dental.accept

import androidx.compose.runtime.Composable
import com.alrolor.prc2.data.mode.DentalModeManager
import com.alrolor.prc2.data.task.NoticePopupTask
import com.alrolor.prc2.view.popup.PopupView

class AcceptAddTreatmentFailPopupTask(
    private val patName: String,
    val result: AcceptAddTreatmentStartPopupTask.Result
) : NoticePopupTask() {

    override val timeoutSec: Int = DentalModeManager.Accept.addTreatmentFailPopupTimeoutSec

    /**
     * Being a getter, each read builds a fresh view with countSec as it is at that moment, rather
     * than freezing the first value.
     */
    override val popupView: PopupView
        get() = PopupView.AcceptAddTreatmentFail(result, countSec) { onOk() }
}

@Composable
fun AcceptAddTreatmentFailPopupScreen(popupView: PopupView.AcceptAddTreatmentFail) {
    AcceptPopupBg {
        AcceptPopupMainText("접수 실패")
        // Ok gives empty sub-text, and only ResponseFail adds the response message to its text.
        AcceptPopupSubText(
            when (val result = popupView.result) {
                is AcceptAddTreatmentStartPopupTask.Result.Ok -> ""
                is AcceptAddTreatmentStartPopupTask.Result.Fail -> when (val reason = result.reason) {
                    is AcceptAddTreatmentStartPopupTask.Result.Fail.Reason.Publish -> "전송 실패"
                    is AcceptAddTreatmentStartPopupTask.Result.Fail.Reason.ResponseFail -> "응답 메세지 실패 (${reason.message})"
                    is AcceptAddTreatmentStartPopupTask.Result.Fail.Reason.ResponseException -> "응답 메세지 분석 애러"
                }
                is AcceptAddTreatmentStartPopupTask.Result.Abort -> "사용자 취소"
                is AcceptAddTreatmentStartPopupTask.Result.Timeout -> "응답 시간 초과"
            }
        )
        // With countSec at 5, the label reads "확인 (5)".
        AcceptPopupConfirmButton(
            "확인 (${popupView.countSec})",
            popupView.onOk
        )
    }
}

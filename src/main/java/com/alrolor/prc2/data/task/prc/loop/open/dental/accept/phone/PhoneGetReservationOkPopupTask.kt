/*
 * Shows a timed notice popup after a reservation lookup by phone returns Ok, together with the
 * Compose screen that draws it. The task keeps the Ok result and reads its timeout from
 * DentalModeManager.Accept.Phone. Each time popupView is read, it builds a
 * PopupView.PhoneGetReservationOk with the current countSec and its onOk. The screen writes the
 * phone number in a highlighted span. The text after the number depends on whether the reservation
 * list is empty, and when it is not, the highlighted count of reservations is shown as well.
 */
package com.alrolor.prc2.data.task.prc.loop.open.dental.accept.phone

import com.alrolor.prc2.data.mode.DentalModeManager
import com.alrolor.prc2.data.task.NoticePopupTask
import com.alrolor.prc2.view.popup.PopupView
import androidx.compose.runtime.Composable
import androidx.compose.ui.text.SpanStyle
import androidx.compose.ui.text.buildAnnotatedString
import androidx.compose.ui.text.withStyle
import com.alrolor.prc2.data.task.lpToSp
import com.alrolor.prc2.data.task.prc.loop.open.dental.accept.AcceptPopupBg
import com.alrolor.prc2.data.task.prc.loop.open.dental.accept.AcceptPopupCompose
import com.alrolor.prc2.data.task.prc.loop.open.dental.accept.AcceptPopupConfirmButton
import com.alrolor.prc2.data.task.prc.loop.open.dental.accept.AcceptPopupMainText
import com.alrolor.prc2.data.task.prc.loop.open.dental.accept.AcceptPopupSubText

class PhoneGetReservationOkPopupTask(
    private val okResult: PhoneGetReservationStartPopupTask.Result.Ok
) :
    NoticePopupTask() {

    override val timeoutSec: Int = DentalModeManager.Accept.Phone.getReservationOkPopupTimeoutSec

    /**
     * Rebuilt on every read so the view always carries the current countSec rather than the value
     * from when the task was created.
     */
    override val popupView: PopupView get() {
        return PopupView.PhoneGetReservationOk(
            okResult = okResult,
            countSec = countSec,
            onOk = ::onOk,
        )
    }
}

@Composable
fun PhoneGetReservationOkPopupScreen(popupView: PopupView.PhoneGetReservationOk) {

    // BG
    AcceptPopupBg {

        // Main Text
        AcceptPopupMainText(
            text = "예약 정보 확인"
        )

        // Sub Text
        AcceptPopupSubText(
            text = buildAnnotatedString {
                // The highlight uses the shared highlight colour and sub text highlight size, with
                // the size converted by lpToSp. This makes the phone number stand out from the
                // plain text that follows it.
                withStyle(
                    SpanStyle(
                        color = AcceptPopupCompose.textHighlightColor,
                        fontSize = AcceptPopupCompose.subTextHighlightFontSize.lpToSp()
                    )
                ) {
                    append(popupView.okResult.reservationData.phoneNumber)
                }
                // An empty reservation list gets a message asking the user to check the number.
                // Any other size shows the count instead.
                if (popupView.okResult.reservationData.reservationItemArr.count() == 0) {
                    append("번호로 예약 정보가 없습니다.\n번호를 확인해 주세요.")
                } else {
                    append("번호로 ")

                    withStyle(
                        SpanStyle(
                            color = AcceptPopupCompose.textHighlightColor,
                            fontSize = AcceptPopupCompose.subTextHighlightFontSize.lpToSp()
                        )
                    ) {
                        // For example, three items render the number, then "번호로 ", then a
                        // highlighted "3", then the closing text. The count is taken again here
                        // from reservationItemArr.
                        append("${popupView.okResult.reservationData.reservationItemArr.count()}")
                    }

                    append("개가 검색 되었습니다.\n생년월일 확인 후 본인의 정보를 선택해 주세요.")
                }
            }
        )

        // Confirm Button
        AcceptPopupConfirmButton(
            text = "확인 (${popupView.countSec})",
            onClick = popupView.onOk
        )
    }
}

/*
 * Asks a patient to confirm the trailing digits of their phone number. The task takes its timeout
 * from the dental accept phone settings and exposes a PopupView built from the number, the current
 * countdown and its own onYes/onNo handlers. The composable draws the number highlighted under a
 * title, between two image buttons that call those handlers.
 */
package com.alrolor.prc2.data.task.prc.loop.open.dental.accept.phone

import com.alrolor.prc2.data.mode.DentalModeManager
import com.alrolor.prc2.data.task.YesOrNoPopupTask
import com.alrolor.prc2.view.popup.PopupView
import androidx.compose.runtime.Composable
import androidx.compose.ui.text.SpanStyle
import androidx.compose.ui.text.buildAnnotatedString
import androidx.compose.ui.text.withStyle
import com.alrolor.prc2.R
import com.alrolor.prc2.data.task.PrcTextImageButton
import com.alrolor.prc2.data.task.lpToSp
import com.alrolor.prc2.data.task.prc.loop.open.dental.accept.AcceptPopupCompose
import com.alrolor.prc2.data.task.prc.loop.open.dental.accept.AcceptPopupBg
import com.alrolor.prc2.data.task.prc.loop.open.dental.accept.AcceptPopupMainText
import com.alrolor.prc2.data.task.prc.loop.open.dental.accept.AcceptPopupSubText

class PhoneConfirmPatientByPhonePopupTask(
    private val phoneNumber: String,
) : YesOrNoPopupTask(YesOrNoPopupTask.Result.YES) {

    /**
     * Evaluated once at construction, like the birth-date popup's timeout, but read from its own
     * setting.
     */
    override val timeoutSec: Int = DentalModeManager.Accept.Phone.confirmPatientByPhonePopupTimeoutSec

    /**
     * Rebuilt on every read, so the view carries the countSec value current at that moment.
     */
    override val popupView: PopupView
        get() = PopupView.PhoneConfirmPatientByPhone(
            phoneNumber = phoneNumber,
            countSec = countSec,
            onYes = ::onYes,
            onNo = ::onNo,
        )
}

@Composable
fun PhoneConfirmPatientByPhonePopupScreen(popupView: PopupView.PhoneConfirmPatientByPhone) {
    AcceptPopupBg {
        AcceptPopupMainText(
            text = "전화번호 뒷자리 정보 확인"
        )

        AcceptPopupSubText(
            text = buildAnnotatedString {
                // The whole phoneNumber is appended as given, in the highlight colour and size; it
                // is not formatted or masked here.
                withStyle(SpanStyle(
                    color = AcceptPopupCompose.textHighlightColor,
                    fontSize = AcceptPopupCompose.subTextHighlightFontSize.lpToSp()
                )) {
                    append(popupView.phoneNumber)
                }
            }
        )

        // The no button at 715, 619 and the yes button at 988, 618 match the birth-date popup's
        // layout.
        PrcTextImageButton(
            x = 715,
            y = 619,
            w = 241,
            h = 129,
            resId = R.drawable.popup_phone_no_btn,
            text = "아닙니다",
            color = AcceptPopupCompose.noButtonTextColor,
            fontSize = AcceptPopupCompose.buttonTextFontSize,
            onClick = popupView.onNo,
        )

        // The label ends with countSec in parentheses, read from the view each time the screen is
        // drawn.
        PrcTextImageButton(
            x = 988,
            y = 618,
            w = 439,
            h = 132,
            resId = R.drawable.popup_phone_yes_btn,
            text = "제 정보가 맞습니다(${popupView.countSec})",
            color = AcceptPopupCompose.yesButtonTextColor,
            fontSize = AcceptPopupCompose.buttonTextFontSize,
            onClick = popupView.onYes,
        )
    }
}

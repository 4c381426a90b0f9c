/*
 * Asks a patient to confirm their date of birth in a yes/no popup. The task takes its timeout from
 * the dental accept phone settings and builds a PopupView holding the name, birthday, countdown
 * and its own onYes/onNo handlers. The composable draws that view as a highlighted year, month and
 * day, plus two image buttons that call those handlers.
 */
package com.alrolor.prc2.data.task.prc.loop.open.dental.accept.phone

import androidx.compose.runtime.Composable
import androidx.compose.ui.text.SpanStyle
import androidx.compose.ui.text.buildAnnotatedString
import androidx.compose.ui.text.withStyle

import com.alrolor.prc2.R
import com.alrolor.prc2.data.mode.DentalModeManager
import com.alrolor.prc2.data.task.PrcTextImageButton
import com.alrolor.prc2.data.task.lpToSp
import com.alrolor.prc2.data.task.YesOrNoPopupTask
import com.alrolor.prc2.data.task.prc.loop.open.dental.accept.AcceptPopupBg
import com.alrolor.prc2.data.task.prc.loop.open.dental.accept.AcceptPopupCompose
import com.alrolor.prc2.data.task.prc.loop.open.dental.accept.AcceptPopupMainText
import com.alrolor.prc2.data.task.prc.loop.open.dental.accept.AcceptPopupSubText
import com.alrolor.prc2.view.popup.PopupView

class PhoneConfirmPatientByBirthPopupTask(
    private val patName: String,
    private val patBirthDay: String,
) : YesOrNoPopupTask(YesOrNoPopupTask.Result.YES) {

    /**
     * Read once when the task is constructed, so a later change to the setting does not affect a
     * task that already exists.
     */
    override val timeoutSec: Int = DentalModeManager.Accept.Phone.confirmPatientByBirthPopupTimeoutSec

    /**
     * This is a getter, not a stored view: each read builds a fresh view with the countSec value
     * of that moment, so the yes label follows the base class counter.
     */
    override val popupView: PopupView
        get() = PopupView.PhoneConfirmPatientByBirth(
            patName = patName,
            patBirthDay = patBirthDay,
            countSec = countSec,
            onYes = ::onYes,
            onNo = ::onNo,
        )
}

@Composable
fun PhoneConfirmPatientByBirthPopupScreen(popupView: PopupView.PhoneConfirmPatientByBirth) = AcceptPopupBg {

    AcceptPopupMainText(text = "사용자 생년월일 정보 확인")

    /// 생년월일 ///
    val highlightTextStyle = SpanStyle(
        color = AcceptPopupCompose.textHighlightColor,
        fontSize = AcceptPopupCompose.subTextHighlightFontSize.lpToSp(),
    )
    // Expects patBirthDay to have at least 10 characters with single separators at indices 4 and
    // 7. For example, "1990-03-15" becomes 1990년 03월 15일 with only the digits highlighted, and a
    // shorter string makes substring throw.
    val patBirthDay = buildAnnotatedString {
        withStyle(highlightTextStyle) { append(popupView.patBirthDay.substring(0, 4)) }
        append("년 ")
        withStyle(highlightTextStyle) { append(popupView.patBirthDay.substring(5, 7)) }
        append("월 ")
        withStyle(highlightTextStyle) { append(popupView.patBirthDay.substring(8, 10)) }
        append("일")
    }
    AcceptPopupSubText(text = patBirthDay)

    PrcTextImageButton(
        x = 715, y = 619, w = 241, h = 129,
        resId = R.drawable.popup_phone_no_btn,
        text = "아닙니다",
        color = AcceptPopupCompose.noButtonTextColor,
        fontSize = AcceptPopupCompose.buttonTextFontSize,
        onClick = popupView.onNo,
    )
    // The offsets put this button at x 988, y 618, the same position the phone-number popup writes
    // out directly.
    PrcTextImageButton(
        x = 1073 - 85, y = 619 - 1, w = 439, h = 132,
        resId = R.drawable.popup_phone_yes_btn,
        text = "제 정보가 맞습니다(${popupView.countSec})",
        color = AcceptPopupCompose.yesButtonTextColor,
        fontSize = AcceptPopupCompose.buttonTextFontSize,
        onClick = popupView.onYes,
    )
}

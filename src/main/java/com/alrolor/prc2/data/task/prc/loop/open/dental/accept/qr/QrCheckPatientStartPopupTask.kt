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

/**
 * Waiting screen for the patient lookup, with a spinner in a fixed box and a cancel button.
 */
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

    // The label shows the remaining countSec, and tapping calls onAbort.
    AcceptPopupConfirmButton(
        "취소 (${popupView.countSec})",
        popupView.onAbort
    )
}

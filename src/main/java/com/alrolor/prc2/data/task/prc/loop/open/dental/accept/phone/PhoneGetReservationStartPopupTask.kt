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

/**
 * Shown while the lookup runs. The cancel button calls onAbort rather than an ok handler, and its
 * label carries countSec.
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
            // fillMaxSize makes the spinner take the full area of the box placed by lp.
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

package com.alrolor.prc2.data.task.prc.loop.open.dental.accept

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
import com.alrolor.prc2.view.popup.PopupView

@Composable
fun AcceptAddTreatmentStartPopupScreen(
    popupView: PopupView.AcceptAddTreatmentStart
){
    AcceptPopupBg {
        AcceptPopupMainText("접수 진행 중...")
        // Only the patient name gets the highlight color and larger font. The rest of the sentence
        // keeps the default sub-text style.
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
            // The indicator fills its box, so the size and place passed to the box set the
            // spinner's size and place.
            CircularProgressIndicator(
                modifier = Modifier.fillMaxSize()
            )
        }

        // The label is rebuilt from countSec on each recomposition. Pressing it calls onAbort.
        AcceptPopupConfirmButton(
            "취소 (${popupView.countSec})",
            popupView.onAbort
        )
    }
}

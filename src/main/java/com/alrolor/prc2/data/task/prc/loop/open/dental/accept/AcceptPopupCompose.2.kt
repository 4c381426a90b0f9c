package com.alrolor.prc2.data.task.prc.loop.open.dental.accept

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.AnnotatedString
import androidx.compose.ui.text.style.TextAlign

import com.alrolor.prc2.R
import com.alrolor.prc2.data.task.PrcFitText
import com.alrolor.prc2.data.task.PrcImage
import com.alrolor.prc2.data.task.PrcTextImageButton
import com.alrolor.prc2.data.task.lp

@Composable
fun AcceptPopupBg(
    contents: @Composable () -> Unit
) {
    // Children are placed from the top-left, so each lp px/py acts as an absolute offset. The
    // half-transparent black layer dims everything behind the popup.
    Box(
        modifier = Modifier
            .fillMaxSize()
            .background(Color(0f, 0f, 0f, 0.5f)),
        contentAlignment = Alignment.TopStart
    ) {
        // The panel spans x 420–1500 and y 270–810. The text boxes (x 493–1431) and the OK button
        // fit inside it.
        PrcImage(
            res = R.drawable.popup_accept_bg,
            modifier = Modifier.lp(
                px = 420, py = 270, width = 1080, height = 540
            )
        )
        // Drawn after the panel image, so the texts and button appear above it.
        contents()
    }
}

@Composable
fun AcceptPopupMainText(text: String) {
    AcceptPopupMainText(AnnotatedString(text))
}

@Composable
fun AcceptPopupMainText(text: AnnotatedString) {
    PrcFitText(
        px = 493, py = 354, width = 938, height = 65, text = text,
        color = AcceptPopupCompose.mainTextColor, size = 63, alignment = TextAlign.Left,
        leftPadding = 0, contentAlignment = Alignment.CenterStart
    )
}

@Composable
fun AcceptPopupSubText(text: String) {
    AcceptPopupSubText(AnnotatedString(text))
}

@Composable
fun AcceptPopupSubText(text: AnnotatedString) {
    PrcFitText(
        px = 493, py = 498, width = 938, height = 52, text = text,
        color = AcceptPopupCompose.subTextColor, size = 41, alignment = TextAlign.Left,
        leftPadding = 0, topPadding = 30, contentAlignment = Alignment.CenterStart
    )
}

@Composable
fun AcceptPopupConfirmButton(text: String, onClick: () -> Unit) {
    // Image spans 1182–1428 by 645–758, inside the panel's bottom-right corner.
    PrcTextImageButton(
        px = 1182, py = 645,
        imgWidth = 246, imgHeight = 113, imgResId = R.drawable.popup_accept_ok_btn,
        text = text, textColor = AcceptPopupCompose.okButtonTextColor, textSize = 43,
        onClick = onClick
    )
}

/*
 * Draws a modal confirmation popup in Compose from fixed-position pieces: a dimmed full-screen
 * backdrop with a background image, a main line, a sub line and a confirm button. The companion
 * object holds the shared colors and font sizes so every piece uses the same styling. Callers
 * place the text and button composables inside AcceptPopupBg's contents lambda, which draws them
 * over the image.
 */
package com.alrolor.prc2.data.task.prc.loop.open.dental.accept

import androidx.compose.ui.graphics.Color
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.AnnotatedString
import androidx.compose.ui.text.style.TextAlign
import com.alrolor.prc2.R
import com.alrolor.prc2.data.task.PrcFitText
import com.alrolor.prc2.data.task.PrcImage
import com.alrolor.prc2.data.task.PrcTextImageButton
import com.alrolor.prc2.data.task.lp

class AcceptPopupCompose {
    companion object {
        val mainTextColor = Color(0xFF1B1C1E)
        const val mainTextFontSize = 63

        val subTextColor = Color(0xFF1B1C1E)
        const val subTextFontSize = 41
        const val subTextHighlightFontSize = 60

        const val buttonTextFontSize = 43
        val okButtonTextColor = Color.White
        val yesButtonTextColor = Color.White
        /**
         * The no button text reuses the dark main text color rather than white.
         */
        val noButtonTextColor = mainTextColor

        val textHighlightColor = Color(0xFF5856D6)
    }
}

@Composable
fun AcceptPopupBg(
    contents: @Composable () -> Unit
) {
    // Children are placed from the top-left, so each lp x/y acts as an absolute offset. The
    // half-transparent black layer dims everything behind the popup.
    Box(
        modifier = Modifier
            .fillMaxSize()
            .background(Color(0f, 0f, 0f, 0.5f)),
        contentAlignment = Alignment.TopStart
    ) {
        // The image spans x 420 to 1500 and y 270 to 810, which frames every other piece in this
        // file.
        PrcImage(
            resId = R.drawable.popup_accept_bg,
            modifier = Modifier.lp(
                x = 420, y = 270, width = 1080, height = 540
            )
        )
        // Box stacks children in call order, so contents are drawn after the image and appear on
        // top of it.
        contents()
    }
}

@Composable
fun AcceptPopupMainText(text: String) {
    // Wrapping plain text lets both overloads share one layout call.
    AcceptPopupMainText(AnnotatedString(text))
}

@Composable
fun AcceptPopupMainText(text: AnnotatedString) {
    // The 938-wide box starting at x 493 ends at 1431, leaving 69 units before the background's
    // right edge.
    PrcFitText(
        x = 493, y = 354, w = 938, h = 65, text = text,
        color = AcceptPopupCompose.mainTextColor, fontSize = AcceptPopupCompose.mainTextFontSize, textAlign = TextAlign.Left,
        extraW = 0, alignment = Alignment.CenterStart
    )
}

@Composable
fun AcceptPopupSubText(text: String) {
    AcceptPopupSubText(AnnotatedString(text))
}

@Composable
fun AcceptPopupSubText(text: AnnotatedString) {
    PrcFitText(
        x = 493, y = 498, w = 938, h = 52, text = text,
        color = AcceptPopupCompose.subTextColor, fontSize = AcceptPopupCompose.subTextFontSize, textAlign = TextAlign.Left,
        extraW = 0, extraH = 30, alignment = Alignment.CenterStart
    )
}

@Composable
fun AcceptPopupConfirmButton(text: String, onClick: () -> Unit) {
    // The button covers x 1182 to 1428, so its right edge nearly lines up with the text's right
    // edge at 1431.
    PrcTextImageButton(
        x = 1182, y = 645,
        w = 246, h = 113, resId = R.drawable.popup_accept_ok_btn,
        text = text, color = AcceptPopupCompose.okButtonTextColor, fontSize = AcceptPopupCompose.buttonTextFontSize,
        onClick = onClick
    )
}

package com.alrolor.prc2.data.task.prc.loop.open.dental.accept

import androidx.compose.ui.graphics.Color

class AcceptPopupCompose {
    companion object {
        val mainTextColor = Color(0xFF1B1C1E)
        /**
         * Font sizes are plain Ints. Callers convert them with lpToSp.
         */
        const val mainTextFontSize = 63

        val subTextColor = Color(0xFF1B1C1E)
        const val subTextFontSize = 41
        const val subTextHighlightFontSize = 60

        const val buttonTextFontSize = 43
        val okButtonTextColor = Color.White
        val yesButtonTextColor = Color.White
        /**
         * This follows mainTextColor, so changing that color also changes this one.
         */
        val noButtonTextColor = mainTextColor

        val textHighlightColor = Color(0xFF5856D6)
    }
}

/*
 * Shared colors and font sizes for the open-state screens, kept in a companion object so they are
 * read without an instance.
 */
package com.alrolor.prc2.data.task.prc.loop.open

import androidx.compose.ui.graphics.Color

@Suppress("PropertyName")
class OpenCompose {
    companion object {
        val textColor = Color.White
        val highlightTextColor = Color(0xFFF2C94C)
        val highlight2TextColor = Color(0xFF7978DE)
        val alertTextColor = Color.Red

        /**
         * Sizes are plain Ints with no unit attached here.
         */
        const val largeFontSize = 80
        const val mediumFontSize = 60
        const val smallFontSize = 40
        const val smallestFontSize = 30
        const val largeButtonFontSize = 47
        const val smallButtonFontSize = 32
    }
}

package com.alrolor.prc2.data.task

import androidx.compose.foundation.BorderStroke
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.Font
import androidx.compose.ui.text.font.FontFamily
import androidx.compose.ui.text.font.FontStyle
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp

import com.alrolor.prc2.R
import com.alrolor.prc2.data.ProfileManager

class PrcCompose {
    companion object {
        private const val CLASS_NAME = "PrcCompose::"

        const val bg_width = 1920
        const val bg_height = 1080
        /**
         * Centre of the 1920x1080 background, 960 by 540.
         */
        const val bg_center_x = bg_width / 2
        const val bg_center_y = bg_height / 2

        val minSansFont = FontFamily(
            Font(R.font.minsans_thin, FontWeight.Thin, FontStyle.Normal),
            Font(R.font.minsans_extralight, FontWeight.ExtraLight, FontStyle.Normal),
            Font(R.font.minsans_light, FontWeight.Light, FontStyle.Normal),
            Font(R.font.minsans_regular, FontWeight.Normal, FontStyle.Normal),
            Font(R.font.minsans_medium, FontWeight.Medium, FontStyle.Normal),
            Font(R.font.minsans_semibold, FontWeight.SemiBold, FontStyle.Normal),
            Font(R.font.minsans_bold, FontWeight.Bold, FontStyle.Normal),
            Font(R.font.minsans_extrabold, FontWeight.ExtraBold, FontStyle.Normal),
            Font(R.font.minsans_black, FontWeight.Black, FontStyle.Normal),
        )

        private const val IS_DEBUG_BORDER_KEY = "${CLASS_NAME}isDebugBorder"
        /**
         * Reads the stored flag, defaulting to false.
         */
        var isDebugBorder: Boolean = ProfileManager.getPutBoolean(IS_DEBUG_BORDER_KEY, false)
            set(value) {
                // Persisted before the field changes, so the stored value survives a restart.
                ProfileManager.putBoolean(IS_DEBUG_BORDER_KEY, value)
                field = value
            }
        /**
         * Evaluated once when the companion initialises, so toggling isDebugBorder later leaves
         * this stroke unchanged.
         */
        val debugBorder: BorderStroke = BorderStroke(if (isDebugBorder) 0.dp else (-1).dp, Color(0xFF6650A4))
    }
}

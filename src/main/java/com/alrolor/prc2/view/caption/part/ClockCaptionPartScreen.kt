/*
 * Draws the caption clock as bold white text in a fixed box. The text is right-aligned and
 * vertically centred. The time comes from a ClockCaptionPartView.
 */
package com.alrolor.prc2.view.caption.part

import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.wrapContentSize
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import com.alrolor.prc2.data.task.PrcText
import com.alrolor.prc2.data.task.lp
import com.alrolor.prc2.data.task.lpToSp
import java.time.format.DateTimeFormatter

@Composable
fun ClockCaptionPartScreen(captionPartView: ClockCaptionPartView) {
    Box(
        Modifier.lp(1590, 24, 130, 48)
    ) {
        // Fills the outer box, so CenterEnd pins the text against its right edge.
        Box(
            Modifier.fillMaxSize(),
            contentAlignment = Alignment.CenterEnd
        ) {
            // The pattern gives a zero-padded 12-hour time with an AM/PM marker, so 13:05 becomes
            // 01:05 PM. A new formatter is built on every recomposition.
            PrcText(
                captionPartView.localDateTime.format(
                    DateTimeFormatter.ofPattern(
                        "hh:mm a"
                    )
                ),
                Modifier.wrapContentSize(),
                Color.White,
                lpToSp(24),
                fontWeight = FontWeight.Bold,
                overflow = TextOverflow.Visible
            )
        }
    }
}

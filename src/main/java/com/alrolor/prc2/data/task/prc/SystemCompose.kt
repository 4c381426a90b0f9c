/*
 * Full-screen system overlay pieces built from PrcText and Box: a large main caption, a smaller
 * sub caption, a progress panel with a time readout, and three stacked buttons. Each element is
 * placed with lp using x, y, width, height layout units, and text and corner sizes go through
 * lpToSp and lpHToDpH. The String overloads wrap their text in an AnnotatedString and delegate to
 * the AnnotatedString versions. SystemProgressBar and SystemProgressText share the vertical band
 * from 630 to 750, so the readout lines up with the panel's content.
 */
package com.alrolor.prc2.data.task.prc

import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.wrapContentSize
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.AnnotatedString
import androidx.compose.ui.unit.dp
import com.alrolor.prc2.data.task.PrcText
import com.alrolor.prc2.data.task.lp
import com.alrolor.prc2.data.task.lpHToDpH
import com.alrolor.prc2.data.task.lpToSp

@Composable
fun SystemMainText(text: AnnotatedString, color: Color = Color.White) {
    // wrapContentSize lets the text keep its own size and centers it inside the 1900-wide region
    // instead of stretching to fill it.
    PrcText(
        text = text,
        modifier = Modifier
            .lp(10, 280, 1900, 260)
            .wrapContentSize(),
        color = color,
        fontSize = lpToSp(80)
    )
}

@Composable
fun SystemMainText(text: String, color: Color = Color.White) {
    SystemMainText(
        text = AnnotatedString(text),
        color = color
    )
}

@Composable
fun SystemSubText(text: AnnotatedString, color: Color = Color.Red) {
    PrcText(
        text = text,
        modifier = Modifier
            .lp(10, 977, 1900, 100)
            .wrapContentSize(),
        color = color,
        fontSize = lpToSp(40)
    )
}

@Composable
fun SystemSubText(text: String, color: Color = Color.Red) {
    SystemSubText(
        text = AnnotatedString(text),
        color = color
    )
}

@Composable
fun SystemProgressBar(contents: @Composable () -> Unit) {
    // The backdrop at 880,610 and 160 square is 20 units larger on every side than the 900,630 and
    // 120 square content box, so the translucent rounded square frames the content.
    Box(
        modifier = Modifier.lp(880, 610, 160, 160), contentAlignment = Alignment.TopStart
    ) {
        Box(
            modifier = Modifier
                .fillMaxSize()
                .background(
                    color = Color(0f, 0f, 0f, 0.5f), RoundedCornerShape(lpHToDpH(30))
                )
        )
    }
    // This sibling comes after the backdrop, so it draws on top of it.
    Box(
        modifier = Modifier.lp(900, 630, 120, 120), contentAlignment = Alignment.TopStart
    ) {
        contents()
    }
}

@Composable
fun SystemProgressText(timeSec: Int) {
    // The band is full width; both it and the content box are centered on x 960, so the centered
    // text sits over the panel.
    Box(
        modifier = Modifier.lp(0, 630, 1920, 120), contentAlignment = Alignment.TopStart
    ) {
        // A minute or more shows as m:ss, for example 125 gives 2:05. Anything below 60 prints as
        // the bare number, for example 45 gives 45.
        val str = if (timeSec >= 60) {
            "%d".format(timeSec / 60) + ":" + "%02d".format(timeSec % 60)
        } else "$timeSec"
        PrcText(
            text = str,
            modifier = Modifier
                .fillMaxSize()
                .wrapContentSize(),
            color = Color.White,
            fontSize = lpToSp(40)
        )
    }
}

@Composable
fun SystemButton(
    x: Int, y: Int, w: Int, h: Int, text: String, onClick: () -> Unit
) {
    Box(
        modifier = Modifier
            .lp(x, y, w, h)
            .background(color = Color(0f, 0f, 0f, 0.5f))
            .border(
                BorderStroke(2.dp, Color.White), shape = RoundedCornerShape(5.dp)
            )
            .clickable { onClick() }, contentAlignment = Alignment.Center
    ) {
        PrcText(
            text = text, color = Color.White, fontSize = lpToSp(30)
        )
    }
}

/**
 * The three buttons share x and size and sit 140 units apart, leaving 40-unit gaps between them.
 */
@Composable
fun SystemButton1(text: String, onClick: () -> Unit) {
    SystemButton(760, 630, 400, 100, text, onClick)
}

@Composable
fun SystemButton2(text: String, onClick: () -> Unit) {
    SystemButton(760, 770, 400, 100, text, onClick)
}

@Composable
fun SystemButton3(text: String, onClick: () -> Unit) {
    SystemButton(760, 910, 400, 100, text, onClick)
}

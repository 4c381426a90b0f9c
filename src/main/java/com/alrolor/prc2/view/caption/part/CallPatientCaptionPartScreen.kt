/*
 * Draws a call-count badge, an image with the count text laid over the same box, only when at
 * least one call is pending.
 */
package com.alrolor.prc2.view.caption.part

import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import com.alrolor.prc2.R
import com.alrolor.prc2.data.task.PrcFitText
import com.alrolor.prc2.data.task.PrcImage
import com.alrolor.prc2.data.task.lp

@Composable
fun CallPatientCaptionPartScreen(callPatientCaptionPartView: CallPatientCaptionPartView) {
    if(callPatientCaptionPartView.count > 0) {
        PrcImage(
            resId = R.drawable.caption_count,
            modifier = Modifier.lp(1461, 25, 45, 45),
        )

        PrcFitText(
            1461, 25, 45, 45,
            text = if(callPatientCaptionPartView.count >= 10) "9+" else callPatientCaptionPartView.count.toString(),
            color = Color.White,
            fontSize = 24,
        )
    }
}

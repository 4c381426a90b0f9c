package com.alrolor.prc2.view.caption.part

import androidx.compose.foundation.clickable
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier

import com.alrolor.prc2.R
import com.alrolor.prc2.data.task.PrcImage
import com.alrolor.prc2.data.task.lp

/**
 * Draws only the back button; a tap runs the onBack callback from the view data.
 */
@Composable
fun NaviCaptionPartScreen(naviCaptionPartView: NaviCaptionPartView) {

    // 뒤로 버튼
    PrcImage(
        drawableResId = R.drawable.caption_navi_back_btn,
        modifier = Modifier.lp(x = 38, y = 19, w = 60, h = 60).clickable {
            naviCaptionPartView.onBack()
        })
}

package com.alrolor.prc2.view.caption.part

import androidx.compose.foundation.clickable
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import com.alrolor.prc2.R
import com.alrolor.prc2.data.task.PrcImage
import com.alrolor.prc2.data.task.lp
import com.alrolor.prc2.view.caption.CaptionManager
import com.alrolor.prc2.view.caption.CaptionPart
import kotlinx.coroutines.channels.Channel

class NaviCaptionPart(captionManager: CaptionManager): CaptionPart(captionManager, false) {
    fun getNaviCaptionPartView(): NaviCaptionPartView =
        NaviCaptionPartView(isShow, ::onBack)

    /**
     * Rendezvous channel: a press reaches only a receive() that is already waiting.
     */
    private val touchChannel = Channel<Unit>()

    private fun onBack() {
        // trySend never blocks; a press while nobody is receiving is dropped, not kept for later.
        touchChannel.trySend(Unit)
    }

    suspend fun receive(): Unit {
        touchChannel.receive()
    }
}

/**
 * Draws only the back button; a tap runs the onBack callback from the view data.
 */
@Composable
fun NaviCaptionPartScreen(naviCaptionPartView: NaviCaptionPartView) {

    // 뒤로 버튼
    PrcImage(
        resId = R.drawable.caption_navi_back_btn,
        modifier = Modifier.lp(x = 38, y = 19, width = 60, height = 60).clickable {
            naviCaptionPartView.onBack()
        })
}

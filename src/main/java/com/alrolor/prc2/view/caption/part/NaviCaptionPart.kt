package com.alrolor.prc2.view.caption.part

import com.alrolor.prc2.view.caption.CaptionManager
import com.alrolor.prc2.view.caption.CaptionPart
import kotlinx.coroutines.MainScope
import kotlinx.coroutines.channels.Channel
import kotlinx.coroutines.launch

class NaviCaptionPart(captionManager: CaptionManager): CaptionPart(captionManager, false) {
    fun getNaviCaptionPartView(): NaviCaptionPartView =
        NaviCaptionPartView(isShow, ::onBack)

    /**
     * Rendezvous channel: each send waits until receive() takes it.
     */
    private val touchChannel = Channel<Unit>()

    private fun onBack() {
        // Launched separately so the back press never blocks while nobody is receiving.
        MainScope().launch {
            touchChannel.send(Unit)
        }
    }

    suspend fun receive(): Unit {
        touchChannel.receive()
    }
}

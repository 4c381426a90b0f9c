/*
 * Refreshes the caption on every ClockManager date-time emission and packages the current
 * date-time with visibility into a ClockCaptionPartView.
 */
package com.alrolor.prc2.view.caption.part

import com.alrolor.prc2.data.ClockManager
import com.alrolor.prc2.view.caption.CaptionManager
import com.alrolor.prc2.view.caption.CaptionPart
import kotlinx.coroutines.MainScope
import kotlinx.coroutines.launch

class ClockCaptionPart(captionManager: CaptionManager) : CaptionPart(captionManager) {
    init {
        MainScope().launch {
            ClockManager.dateTimeSf.collect {
                // Calls updateCaptionView on the manager passed to the constructor, rather than
                // updateCaptionPartView.
                captionManager.updateCaptionView()
            }
        }
    }

    fun getClockCaptionPartView(): ClockCaptionPartView {
        return ClockCaptionPartView(
            isShow,
            ClockManager.dateTimeSf.value
        )
    }

}

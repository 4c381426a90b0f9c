/*
 * Tracks pending patient calls by polling MqttEventManager's list every 500 ms and refreshing the
 * whole caption when its size changes. getCallPatientCaptionPartView reports the current size.
 */
package com.alrolor.prc2.view.caption.part

import com.alrolor.prc2.data.mqtt.MqttEventManager
import com.alrolor.prc2.view.caption.CaptionManager
import com.alrolor.prc2.view.caption.CaptionPart
import kotlinx.coroutines.MainScope
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

class CallPatientCaptionPart(captionManager: CaptionManager) : CaptionPart(captionManager) {
    /**
     * Holds the last size the poll saw; because it starts at 0, an empty list causes no refresh.
     */
    private var count = 0
    init {
        // Poll the pending call list and refresh the caption when its size changes
        MainScope().launch {
            while (true) {
                // Only the size is compared, so a removal and an addition within one interval go
                // unnoticed.
                if (count != MqttEventManager.callPatientDataArr.size) {
                    count = MqttEventManager.callPatientDataArr.size
                    CaptionManager.updateCaptionView()
                }
                delay(500)
            }
        }
    }

    fun getCallPatientCaptionPartView(): CallPatientCaptionPartView {
        return CallPatientCaptionPartView(
            isShow,
            MqttEventManager.callPatientDataArr.size
        )
    }
}

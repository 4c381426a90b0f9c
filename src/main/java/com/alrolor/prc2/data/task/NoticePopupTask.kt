/*
 * Shows a popup and ends onRun at the first signal on a rendezvous channel, sent either when
 * runCountJob returns or by onOk.
 */
package com.alrolor.prc2.data.task

import com.alrolor.prc2.view.popup.PopupView
import kotlinx.coroutines.channels.Channel
import kotlinx.coroutines.coroutineScope
import kotlinx.coroutines.launch

abstract class NoticePopupTask : PopupTask() {

    private val resultChannel = Channel<Unit>()
    abstract val popupView: PopupView


    override suspend fun onRun() {
        coroutineScope {
            val countJob = launch {
                runCountJob {
                    setPopupView(popupView)
                }
                resultChannel.send(Unit)
            }

            try {
                resultChannel.receive()
            } finally {
                // This sits in finally so the count job also stops when the receive is cancelled.
                countJob.cancel()
            }
        }
    }

    protected fun onOk() {
        // If taskCoroutineScope is null, nothing is sent.
        taskCoroutineScope?.launch {
            resultChannel.send(Unit)
        }
    }
}

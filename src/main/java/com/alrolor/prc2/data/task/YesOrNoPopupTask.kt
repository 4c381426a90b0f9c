package com.alrolor.prc2.data.task

import com.alrolor.prc2.view.popup.PopupView
import kotlinx.coroutines.channels.Channel
import kotlinx.coroutines.coroutineScope
import kotlinx.coroutines.launch

/**
 * A popup with two answers; when the countdown ends, timeoutResult is the answer.
 */
abstract class YesOrNoPopupTask(private val timeoutResult: Result) : PopupTask() {
    enum class Result { YES, NO }

    private val resultChannel = Channel<Result>()
    abstract val popupView: PopupView

    override suspend fun onRun(): Result = coroutineScope {
        val countJob = launch {
            runCountJob {
                setPopupView(popupView)
            }
            resultChannel.send(timeoutResult)
        }

        try {
            // The first answer wins; finally cancels the count either way.
            resultChannel.receive()
        } finally {
            countJob.cancel()
        }
    }

    protected fun onYes() {
        taskCoroutineScope?.launch {
            resultChannel.send(Result.YES)
        }
    }

    protected fun onNo() {
        taskCoroutineScope?.launch {
            resultChannel.send(Result.NO)
        }
    }
}

/*
 * Timer task that, when it fires, cancels itself so it runs only once and resumes the waiting
 * coroutine with COMPLETE.
 */
package com.alrolor.prc2.data

import kotlinx.coroutines.CancellableContinuation
import java.util.TimerTask
import kotlin.coroutines.resume

class PlayTextTimerTask(private val cancellable: CancellableContinuation<RobotManager.PlayTextResult>): TimerTask() {
    override fun run() {
        cancel()
        cancellable.resume(RobotManager.PlayTextResult.COMPLETE)
    }
}

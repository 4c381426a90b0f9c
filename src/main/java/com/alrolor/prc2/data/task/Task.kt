package com.alrolor.prc2.data.task

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.delay

/**
 * One step of the robot's program. run() registers the task with TaskManager (so onPause reaches
 * it), calls onBegin(), returns what onRun() returns, and calls onEnd() also on cancellation.
 */
abstract class Task {
    /** Seconds of the countdown; 0 means runCountJob counts up for ever. */
    open val timeoutSec: Int = 0

    var elapseSec: Int = 0
        private set

    val countSec: Int
        get() = timeoutSec - elapseSec

    val taskCoroutineScope: CoroutineScope?
        get() = TaskManager.getTaskCoroutineScope()

    abstract suspend fun onRun(): Any?

    open fun onBegin() {}

    open fun onEnd() {}

    open fun onPause(isPause: Boolean) {}

    fun isPause(): Boolean = TaskManager.isPause()

    suspend fun run(): Any? {
        TaskManager.add(this)
        try {
            onBegin()
            return onRun()
        } finally {
            onEnd()
            TaskManager.remove(this)
        }
    }

    fun resetElapseSec() {
        elapseSec = 0
    }

    /** Calls [callback] at once and then every second; returns when countSec reaches 0. */
    suspend fun runCountJob(callback: () -> Unit) {
        elapseSec = 0
        while (true) {
            callback()
            delay(1000)
            elapseSec++
            if (timeoutSec > 0 && countSec <= 0) return
        }
    }
}

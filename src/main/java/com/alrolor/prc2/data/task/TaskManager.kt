/*
 * Shared registry that Task.run adds itself to and removes itself from. pause collects the reasons
 * that hold tasks paused, and tasks fetch their coroutine scope here.
 */
package com.alrolor.prc2.data.task

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Job

object TaskManager {
    enum class Pause { Activity }

    private val pauseSet = mutableSetOf<Pause>()
    private val taskList = mutableListOf<Task>()
    private var taskCoroutineScope: CoroutineScope? = null

    fun getTaskCoroutineScope(): CoroutineScope? = taskCoroutineScope

    /** The scope is dropped again when its job ends, so a new activity starts a new PrcTask. */
    fun setTaskCoroutineScope(scope: CoroutineScope) {
        taskCoroutineScope = scope
        scope.coroutineContext[Job]?.invokeOnCompletion {
            if (taskCoroutineScope === scope) taskCoroutineScope = null
        }
    }

    fun isPause(): Boolean = pauseSet.isNotEmpty()

    fun pause(reason: Pause, isPause: Boolean) {
        val wasPause = isPause()
        if (isPause) pauseSet.add(reason) else pauseSet.remove(reason)
        // Tasks are told only when the overall paused state flips, and the list is copied so a
        // task that adds or removes tasks inside onPause does not break the loop.
        if (wasPause != isPause()) taskList.toList().forEach { it.onPause(isPause()) }
    }

    fun add(task: Task) {
        taskList.add(task)
    }

    fun remove(task: Task) {
        taskList.remove(task)
    }
}

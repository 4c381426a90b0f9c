/*
 * Task subclass constructed with a poi string, kept as a private property.
 */
package com.alrolor.prc2.data.task.prc.loop.open.promote.patrol

import com.alrolor.prc2.data.task.Task

class PatrolTask(private val poi: String) : Task() {
    override suspend fun onRun() {
    }
}

/*
 * Calls InitTask's run and, once that returns, LoopTask's run, both built with the same Context.
 */
package com.alrolor.prc2.data.task

import android.content.Context

import com.alrolor.prc2.data.task.prc.init.InitTask
import com.alrolor.prc2.data.task.prc.loop.LoopTask

class PrcTask(private val context: Context) : Task() {
    override suspend fun onRun() {
        InitTask(context).run()
        LoopTask(context).run()
    }
}

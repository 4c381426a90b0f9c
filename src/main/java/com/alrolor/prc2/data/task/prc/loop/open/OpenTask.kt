/*
 * Picks the open step's work from the current mode: onRun reads ModeManager.modeSf's value once
 * per call and runs a newly built DentalTask or PromoteTask.
 */
package com.alrolor.prc2.data.task.prc.loop.open

import com.alrolor.prc2.data.mode.ModeManager
import com.alrolor.prc2.data.task.Task
import com.alrolor.prc2.data.task.prc.loop.open.dental.DentalTask
import com.alrolor.prc2.data.task.prc.loop.open.promote.PromoteTask

class OpenTask : Task() {
    override suspend fun onRun() {
        // Promote mode runs PromoteTask, dental mode runs DentalTask.
        when (ModeManager.modeSf.value) {
            ModeManager.Mode.DENTAL -> DentalTask().run()
            ModeManager.Mode.PROMOTE -> PromoteTask().run()
        }
    }
}

package com.alrolor.prc2.data.task.prc.loop.open

import com.alrolor.prc2.data.operation.OperationManager
import com.alrolor.prc2.data.task.Task
import com.alrolor.prc2.data.task.prc.loop.open.dental.DentalTask
import com.alrolor.prc2.data.task.prc.loop.open.promote.PromoteTask

class OpenTask : Task() {
    override suspend fun onRun() {
        // Patrol mode runs PromoteTask; any mode other than Dental or Patrol returns at once with
        // nothing run.
        when (OperationManager.mode) {
            OperationManager.Mode.Dental -> DentalTask().run()
            OperationManager.Mode.Patrol -> PromoteTask().run()
            else -> {}
        }
    }
}

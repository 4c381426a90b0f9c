/*
 * Runs a charging attempt as a chain of scene tasks. It returns true once the robot reports
 * charging and false when any scene aborts. Each outer pass checks the charging flag and shows the
 * start scene. It then tries to start charging, passing a retry count to the start and fail
 * scenes. The fail scene either retries with a higher count, hands off to the stay scene, or
 * aborts.
 */
package com.alrolor.prc2.data.task.prc.loop.rest.charge

import com.alrolor.prc2.data.RobotManager
import com.alrolor.prc2.data.task.Task

class ChargeTask : Task() {
    override suspend fun onRun() : Boolean {
        while (true) {
            // This check runs at the top of every outer pass, so after a restart the scenes are
            // skipped if charging has begun meanwhile.
            if (RobotManager.isChargingSf.value == true) return true

            when (ChargeShowStartSceneTask().run() as ChargeShowStartSceneTask.Result) {
                ChargeShowStartSceneTask.Result.ABORT -> return false
                else -> {}
            }

            // The count is reset to 0 on each outer pass, so a restart begins numbering again from
            // the first try.
            var count = 0
            var chargeStartResult = ChargeStartSceneTask(count).run() as ChargeStartSceneTask.Result

            while (true) {
                when (chargeStartResult) {
                    is ChargeStartSceneTask.Result.Ok -> return true
                    is ChargeStartSceneTask.Result.StartChargeResult -> {
                        when (chargeStartResult.startChargeResult) {
                            is RobotManager.StartChargeResult.OnResult -> {
                                // Only an OnResult with status 1 counts as success here; any other
                                // status or result type falls through to the fail scene.
                                if (chargeStartResult.startChargeResult.status == 1) return true
                            }
                            else -> {}
                        }
                    }
                    else -> {}
                }

                when (ChargeShowFailSceneTask(count, chargeStartResult).run() as ChargeShowFailSceneTask.Result) {
                    ChargeShowFailSceneTask.Result.STAY -> {
                        when (ChargeStayFailedSceneTask().run() as ChargeStayFailedSceneTask.Result) {
                            // This break leaves only the inner loop, sending control back to the
                            // charging check and the start scene.
                            ChargeStayFailedSceneTask.Result.RESTART -> break
                            ChargeStayFailedSceneTask.Result.ABORT -> return false
                        }
                    }
                    ChargeShowFailSceneTask.Result.ABORT -> return false
                    else -> {
                        // The counter reached its cap: start over from the charging check
                        if (count == Int.MAX_VALUE - 1) break

                        count++
                        chargeStartResult = ChargeStartSceneTask(count).run() as ChargeStartSceneTask.Result
                    }
                }
            }
        }
    }
}

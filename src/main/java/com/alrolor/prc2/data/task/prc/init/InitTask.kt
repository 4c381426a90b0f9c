/*
 * Runs the start-up scene until it returns OK, counting consecutive failures and passing that
 * count to each new attempt and to the failure scene.
 */
package com.alrolor.prc2.data.task.prc.init

import android.content.Context
import com.alrolor.prc2.data.task.Task

class InitTask(
    private val context: Context
) : Task() {
    override suspend fun onRun() {
        var failedCount = 0
        while (true) {
            val result = InitStartSceneTask(context, failedCount).run()
            when (result) {
                InitStartSceneTask.Result.OK -> break
                InitStartSceneTask.Result.FAIL -> {
                    val next = InitShowFailSceneTask(failedCount).run()
                    // A STAY result runs the stay scene and resets the count to zero without the
                    // increment below; any other result retries with a higher count.
                    if (next == InitShowFailSceneTask.Result.STAY) {
                        InitStayFailedSceneTask().run()
                        failedCount = 0
                        continue
                    }
                }
            }
            ++failedCount
            // The attempt counter starts over once it reaches Int.MAX_VALUE
            if (failedCount == Int.MAX_VALUE) failedCount = 0
        }
    }
}

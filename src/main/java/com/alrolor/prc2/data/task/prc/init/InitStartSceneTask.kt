/*
 * Runs robot initialization while a counter job keeps the InitStart scene updated with the app
 * version and elapsed seconds, and maps the boolean from RobotManager.init to OK or FAIL.
 */
package com.alrolor.prc2.data.task.prc.init

import android.content.Context
import com.alrolor.prc2.BuildConfig
import com.alrolor.prc2.data.RobotManager
import com.alrolor.prc2.data.task.SceneTask
import com.alrolor.prc2.view.scene.SceneView
import kotlinx.coroutines.coroutineScope
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

class InitStartSceneTask(
    private val context: Context,
    private val tryCount: Int,
): SceneTask() {
    enum class Result {OK, FAIL}
    override suspend fun onRun(): Result = coroutineScope {
        val job = launch {
            runCountJob {
                setSceneView(SceneView.InitStart(version = BuildConfig.VERSION_NAME, elapsedSec = elapseSec))
            }
        }
        try {
            delay(1000)
            if(RobotManager.init(context)) {
                Result.OK
            } else {
                Result.FAIL
            }
        } finally {
            // coroutineScope waits for its children, so the counter job must be cancelled for
            // onRun to return; finally also does this if init throws.
            job.cancel()
        }
    }
}

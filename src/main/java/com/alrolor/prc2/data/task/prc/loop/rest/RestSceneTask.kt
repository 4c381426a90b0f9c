/*
 * Runs the rest scene: onRun launches coroutines that redraw the Rest view on counter ticks,
 * operation-checker state changes or charging changes, plus a poll that may send OPEN. The first
 * Result received, OPEN from the poll or CHARGE from the button callback, ends onRun and cancels
 * every job. RestSceneScreen draws that view.
 */
package com.alrolor.prc2.data.task.prc.loop.rest

import com.alrolor.prc2.data.RobotManager
import com.alrolor.prc2.data.operation.OperationCheckerManager
import com.alrolor.prc2.data.operation.OperationManager
import com.alrolor.prc2.data.task.SceneTask
import com.alrolor.prc2.view.scene.SceneView
import kotlinx.coroutines.coroutineScope
import kotlinx.coroutines.delay
import kotlinx.coroutines.channels.Channel
import kotlinx.coroutines.launch
import androidx.compose.runtime.Composable
import com.alrolor.prc2.R
import com.alrolor.prc2.data.task.PrcImageBg
import com.alrolor.prc2.data.task.prc.SystemButton1
import com.alrolor.prc2.data.task.prc.SystemMainText

class RestSceneTask : SceneTask() {

    enum class Result {
        OPEN, CHARGE
    }

    /**
     * Unbuffered rendezvous channel, so each send suspends until onRun receives, and whichever of
     * OPEN or CHARGE arrives first becomes the result.
     */
    val resultChannel = Channel<Result>()

    override suspend fun onRun(): Result {
        return coroutineScope {
            val countJob = launch {
                runCountJob {
                    updateView()
                }
            }

            val operationJob = launch {
                OperationCheckerManager.stateSf.collect {
                    updateView()
                }
            }

            val chargingJob = launch {
                RobotManager.isChargingSf.collect {
                    updateView()
                }
            }

            // Leaves the rest scene as soon as operation opens, unless the rest time was extended
            val operationCheckerJob = launch {
                while (true) {
                    // Checked every 500 ms; once sent, the loop stays suspended in send until
                    // receive takes the value, so OPEN results never pile up.
                    if (OperationCheckerManager.stateSf.value?.isOpen == true && !OperationManager.isExtend()) {
                        resultChannel.send(Result.OPEN)
                    }

                    delay(500)
                }
            }

            try {
                resultChannel.receive()
            } finally {
                operationCheckerJob.cancel()
                chargingJob.cancel()
                operationJob.cancel()
                countJob.cancel()
            }
        }
    }

    override fun onPause(isPause: Boolean) {
        // On resume, the extension time is reset.
        if (!isPause) {
            OperationManager.resetExtendTime()
        }
    }

    private fun updateView() {
        setSceneView(SceneView.Rest(
            RobotManager.batteryLevelSf.value ?: 0,
            RobotManager.isChargingSf.value == true,
            ::onCharge,
            OperationCheckerManager.stateSf.value!!
        ))
    }

    private fun onCharge() {
        // send suspends, so this non-suspending click callback launches it in the task scope; if
        // that scope is null, the click does nothing.
        taskCoroutineScope?.launch {
            resultChannel.send(Result.CHARGE)
        }
    }
}

@Composable
fun RestSceneScreen(sceneView: SceneView.Rest) {
    PrcImageBg(R.drawable.scene_rest) {
        SystemMainText("휴식 중입니다.")
        RestChargeBatteryLevel(sceneView.batteryLevel, sceneView.isCharging)
        // The charge button is offered only while not already charging
        if (!sceneView.isCharging) {
            SystemButton1("충전하기", sceneView.onCharge)
        }
        RestOperationCheckerStateView(sceneView.operationCheckerState)
    }
}

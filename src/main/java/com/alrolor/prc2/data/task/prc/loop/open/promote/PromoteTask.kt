/*
 * Runs one promote session. It publishes the promote open state, moves to the configured start
 * position, then runs the running scene again and again and acts on how each run ended. A pause
 * shows the paused scene and the loop continues. A mode change shows the notice and returns
 * CHANGE_MODE. A close request shows the close scene, which either marks the operation closed and
 * returns START_REST, or extends time and keeps going. PromoteModeManager.index is reset to 0
 * before every running scene.
 */
package com.alrolor.prc2.data.task.prc.loop.open.promote

import com.alrolor.prc2.data.SetupManager
import com.alrolor.prc2.data.mode.PromoteModeManager
import com.alrolor.prc2.data.mqtt.MqttStateManager
import com.alrolor.prc2.data.operation.OperationManager
import com.alrolor.prc2.data.task.Task
import com.alrolor.prc2.data.task.prc.loop.open.OpenShowCloseSceneTask
import com.alrolor.prc2.data.task.prc.loop.open.move.MoveTask

class PromoteTask : Task() {
    enum class Result {
        START_REST,
        CHANGE_MODE,
    }

    override suspend fun onRun(): Result {
        MqttStateManager.setState(MqttStateManager.State.Open(MqttStateManager.State.Open.OpenState.Promote))

        MoveTask(SetupManager.Open.Move.initPosPoi).run()

        PromoteModeManager.index = 0

        // This first pass is written out before the loop, but it handles each result the same way
        // the loop does.
        var result = PromoteRunningSceneTask().run()
        when (result) {
            is PromoteRunningSceneTask.Result.Pause -> {
                PromotePausedSceneTask(result.reason).run()
            }

            is PromoteRunningSceneTask.Result.ModeChange -> {
                PromoteShowChangeModeSceneTask().run()
                return Result.CHANGE_MODE
            }

            is PromoteRunningSceneTask.Result.Close -> {
                val closeResult = OpenShowCloseSceneTask().run()
                when (closeResult) {
                    OpenShowCloseSceneTask.Result.START_REST -> {
                        // The open flag is cleared only on this path; any other close result falls
                        // through, and the promote scene runs again.
                        OperationManager.setIsOpen(false)
                        return Result.START_REST
                    }

                    OpenShowCloseSceneTask.Result.SKIP_REST -> {
                        OperationManager.setExtendTime()
                    }

                    else -> {}
                }
            }

            else -> {}
        }

        PromoteModeManager.index = 0

        // The only ways out of this loop are the CHANGE_MODE and START_REST returns, or an
        // exception thrown by a called task.
        while (true) {
            result = PromoteRunningSceneTask().run()
            when (result) {
                is PromoteRunningSceneTask.Result.Pause -> {
                    PromotePausedSceneTask(result.reason).run()
                }

                is PromoteRunningSceneTask.Result.ModeChange -> {
                    PromoteShowChangeModeSceneTask().run()
                    return Result.CHANGE_MODE
                }

                is PromoteRunningSceneTask.Result.Close -> {
                    val closeResult = OpenShowCloseSceneTask().run()
                    when (closeResult) {
                        OpenShowCloseSceneTask.Result.START_REST -> {
                            OperationManager.setIsOpen(false)
                            return Result.START_REST
                        }

                        OpenShowCloseSceneTask.Result.SKIP_REST -> {
                            OperationManager.setExtendTime()
                        }

                        else -> {}
                    }
                }

                else -> {}
            }

            PromoteModeManager.index = 0
        }
    }
}

/*
 * Runs the dental open-mode session: it publishes a MoveToInitPos state over MQTT, drives the
 * robot to the initial POI, then loops on the home scene and hands each result to its sub-task.
 * After the About, phone, QR or guide sub-task finishes, control goes back to the home scene. The
 * loop leaves onRun only by returning START_REST after a close scene or CHANGE_MODE after a mode
 * change, so the caller learns which way the session ended.
 */
package com.alrolor.prc2.data.task.prc.loop.open.dental

import com.alrolor.prc2.data.SetupManager
import com.alrolor.prc2.data.mqtt.MqttStateManager
import com.alrolor.prc2.data.operation.OperationManager
import com.alrolor.prc2.data.task.Task
import com.alrolor.prc2.data.task.prc.loop.open.OpenShowCloseSceneTask
import com.alrolor.prc2.data.task.prc.loop.open.dental.about.AboutSceneTask
import com.alrolor.prc2.data.task.prc.loop.open.dental.accept.phone.PhoneTask
import com.alrolor.prc2.data.task.prc.loop.open.dental.accept.qr.QrTask
import com.alrolor.prc2.data.task.prc.loop.open.dental.guide.GuideTask
import com.alrolor.prc2.data.task.prc.loop.open.dental.home.HomeSceneTask
import com.alrolor.prc2.data.task.prc.loop.open.move.MoveTask

class DentalTask : Task() {
    enum class Result {
        START_REST,
        CHANGE_MODE,
    }

    override suspend fun onRun(): Result? {
        // The state is published before MoveTask starts, so MQTT shows MoveToInitPos for the whole
        // move.
        MqttStateManager.setState(
            MqttStateManager.State.Open(
                MqttStateManager.State.Open.OpenState.Dental(
                    MqttStateManager.State.Open.OpenState.Dental.DentalState.Home(
                        MqttStateManager.State.Open.OpenState.Dental.DentalState.Home.HomeState.MoveToInitPos
                    )
                )
            )
        )

        // 홈 위치로 이동
        MoveTask(SetupManager.Open.Move.initPosPoi).run()

        while (true) {
            // Each pass builds a fresh HomeSceneTask, and its run result is cast to
            // HomeSceneTask.Result before dispatch.
            when (val result = HomeSceneTask().run() as HomeSceneTask.Result) {
                is HomeSceneTask.Result.About -> {
                    AboutSceneTask(result.index).run()
                }
                is HomeSceneTask.Result.AcceptByPhone -> {
                    // The phone number chosen on the home scene is handed to PhoneTask, and then
                    // the loop shows the home scene again.
                    PhoneTask(result.phoneNumber).run()
                }
                is HomeSceneTask.Result.AcceptByQr -> {
                    QrTask().run()
                }
                is HomeSceneTask.Result.Guide -> {
                    // Only the guide branch sends the robot back to the initial position.
                    // MqttStateManager gets MoveToInitPos first, as at start.
                    GuideTask().run()

                    // 홈 위치로 이동
                    MqttStateManager.setState(
                        MqttStateManager.State.Open(
                            MqttStateManager.State.Open.OpenState.Dental(
                                MqttStateManager.State.Open.OpenState.Dental.DentalState.Home(
                                    MqttStateManager.State.Open.OpenState.Dental.DentalState.Home.HomeState.MoveToInitPos
                                )
                            )
                        )
                    )
                    MoveTask(SetupManager.Open.Move.initPosPoi).run()
                }
                is HomeSceneTask.Result.Close -> {
                    // A close request does not always end the task: only START_REST leaves the
                    // loop, while SKIP_REST and any other result go back to the home scene.
                    when (OpenShowCloseSceneTask().run() as OpenShowCloseSceneTask.Result) {
                        OpenShowCloseSceneTask.Result.START_REST -> {
                            // The operation is marked closed before returning, so the caller sees
                            // OperationManager already closed when it gets START_REST.
                            OperationManager.setIsOpen(false)
                            return Result.START_REST
                        }
                        OpenShowCloseSceneTask.Result.SKIP_REST -> {
                            // On a skipped rest the operating time is extended and the loop shows
                            // the home scene again without moving the robot.
                            OperationManager.setExtendTime()
                        }
                        else -> {}
                    }
                }
                is HomeSceneTask.Result.ModeChange -> {
                    DentalShowChangeModeSceneTask().run()
                    // The mode-change scene runs first, then the task ends and the robot stays
                    // where it is.
                    return Result.CHANGE_MODE
                }
            }
        }
    }
}

package com.alrolor.prc2.data.task.prc.loop.open.dental.home

import android.os.Environment

import com.alrolor.prc2.data.mode.ModeManager
import com.alrolor.prc2.data.mqtt.MqttEventManager
import com.alrolor.prc2.data.mqtt.MqttManager
import com.alrolor.prc2.data.mqtt.MqttStateManager
import com.alrolor.prc2.data.operation.OperationCheckerManager
import com.alrolor.prc2.data.operation.OperationManager
import com.alrolor.prc2.data.task.SceneTask
import com.alrolor.prc2.data.task.prc.loop.open.dental.PhoneKeypad
import com.alrolor.prc2.view.scene.SceneView

import java.io.File

import kotlinx.coroutines.coroutineScope
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import kotlinx.coroutines.channels.Channel

class HomeSceneTask : SceneTask() {

    sealed class Result {
        class About(val index: Int) : Result()
        class AcceptByPhone(val phoneNumber: String) : Result()
        data object AcceptByQr : Result()
        class Guide(val callPatientData: MqttManager.CallPatientData) : Result()
        data object Close : Result()
        data object ModeChange : Result()
    }

    /**
     * Rendezvous channel: each send waits until onRun receives it, and only the first result is
     * received.
     */
    private val resultChannel = Channel<Result>()
    private val phoneKeypad = PhoneKeypad()

    override fun onBegin() {
        MqttStateManager.setState(
            MqttStateManager.State.Open(
                MqttStateManager.State.Open.OpenState.Dental(
                    MqttStateManager.State.Open.OpenState.Dental.DentalState.Home(
                        MqttStateManager.State.Open.OpenState.Dental.DentalState.Home.HomeState.Idle
                    )
                )
            )
        )
    }

    // Runs the watcher jobs until the first result arrives, then stops them all.
    override suspend fun onRun(): Result {
        return coroutineScope {
            val phoneKeypadJob = launch {
                while (true) {
                    val key = phoneKeypad.receiveKey()
                    // Redraws after every key so the shown number follows the keypad input.
                    updateView()
                    if (key is PhoneKeypad.Key.Enter) {
                        resultChannel.send(Result.AcceptByPhone(phoneKeypad.getNumber()))
                    }
                }
            }
            val guideJob = launch {
                while (MqttEventManager.callPatientDataArr.isEmpty()) {
                    delay(300)
                }
                // A copy of the first pending entry is sent, so later changes to the shared array
                // do not alter the result.
                val callPatientData =
                    MqttEventManager.callPatientDataArr.first().copy()
                resultChannel.send(Result.Guide(callPatientData))
            }
            val operationCheckerJob = launch {
                while (true) {
                    // A null checker state compares unequal to false, so it never triggers Close.
                    if (OperationCheckerManager.stateSf.value?.isOpen() == false
                        && !OperationManager.isExtend()
                    ) {
                        resultChannel.send(Result.Close)
                    }
                    delay(500)
                }
            }
            val modeJob = launch {
                ModeManager.modeSf.collect {
                    if (it != ModeManager.Mode.DENTAL) {
                        resultChannel.send(Result.ModeChange)
                    }
                }
            }

            updateView()
            // The finally block cancels every watcher because their loops never end on their own,
            // and coroutineScope would not return while any child is still running.
            try {
                resultChannel.receive()
            } finally {
                modeJob.cancel()
                phoneKeypadJob.cancel()
                guideJob.cancel()
                operationCheckerJob.cancel()
            }
        }
    }

    private fun updateView() {
        // File existence is checked on every redraw, so media added later appears on the next
        // update.
        setSceneView(
            SceneView.Home(
                File("${Environment.getExternalStorageDirectory().path}/prc2/about_0.mp4").isFile,
                File("${Environment.getExternalStorageDirectory().path}/prc2/about_0.png").isFile,
                File("${Environment.getExternalStorageDirectory().path}/prc2/about_1_button.png").isFile,
                File("${Environment.getExternalStorageDirectory().path}/prc2/about_2_button.png").isFile,
                ::onAbout,
                phoneKeypad,
                ::onQr
            )
        )
    }

    private fun onAbout(index: Int) {
        // If taskCoroutineScope is null, the tap is dropped.
        taskCoroutineScope?.launch {
            resultChannel.send(Result.About(index))
        }
    }

    private fun onQr() {
        taskCoroutineScope?.launch {
            resultChannel.send(Result.AcceptByQr)
        }
    }

    override fun onPause(isPause: Boolean) {
        if (!isPause) {
            // On resume, the extend time is reset and the view redrawn.
            OperationManager.resetExtendTime()
            updateView()
        }
    }

}

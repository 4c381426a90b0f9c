package com.alrolor.prc2.data.task.prc.loop.open.dental.accept.phone

import com.alrolor.prc2.data.RobotManager
import com.alrolor.prc2.data.mqtt.MqttManager
import com.alrolor.prc2.data.task.SceneTask
import com.alrolor.prc2.data.task.prc.loop.open.dental.PhoneKeypad
import com.alrolor.prc2.view.caption.CaptionManager
import com.alrolor.prc2.view.scene.SceneView
import kotlinx.coroutines.channels.Channel
import kotlinx.coroutines.coroutineScope
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

class PhoneInputSceneTask(private val reservationData: MqttManager.ReservationData) : SceneTask() {
    private val phoneKeypad = PhoneKeypad()

    /**
     * Unbuffered channel: senders suspend until onRun receives, so only the first result is taken
     * and later senders stay suspended until cancelled.
     */
    private val resultChannel = Channel<Result>()

    sealed class Result {
        data object Back : Result()
        data object Qr : Result()
        data object NoItem: Result()
        class EnterFromPhoneKeypad(val number: String) : Result()
        class SelectFromReservationList(val index : Int) : Result()
    }

    /**
     * -1 means no item selected; an empty list starts with none.
     */
    private var selIndex = if(reservationData.reservationItemArr.isEmpty()) -1 else 0

    override suspend fun onRun(): Result = coroutineScope {
        updateView()

        val naviCaptionJob = launch {
            CaptionManager.naviCaptionPart.receive()
            resultChannel.send(Result.Back)
        }

        // Without person detection, a countdown decides when to go back
        val countJob = launch {
            // Only one of countJob and noPersonCheckJob does work: the countdown runs when
            // detection is unavailable (null), the no-person check when it is available.
            if (RobotManager.isPersonSf.value != null) return@launch
            runCountJob {
                updateView()
            }
            resultChannel.send(Result.Back)
        }

        // Go back once no person has been seen for more than 5 seconds
        val noPersonCheckJob = launch {
            RobotManager.isPersonSf.value ?: return@launch
            var noPersonCountSec = 0

            do {
                val isPerson = RobotManager.isPersonSf.value!!
                if (isPerson) noPersonCountSec = 0 else noPersonCountSec++

                delay(1000)
            } while (noPersonCountSec <= 5)

            resultChannel.send(Result.Back)
        }

        val phoneKeypadJob = launch {
            var key = phoneKeypad.receiveKey()

            while (true) {
                updateView()
                if (key is PhoneKeypad.Key.Enter) {
                    resultChannel.send(Result.EnterFromPhoneKeypad(phoneKeypad.number))
                }

                // Each key press restarts the countdown, so typing keeps the scene open.
                resetElapseSec()

                key = phoneKeypad.receiveKey()
            }
        }


        // The finally block cancels all helper jobs, even if onRun itself is cancelled.
        try {
            val result = resultChannel.receive()
            result
        } finally {
            naviCaptionJob.cancel()
            noPersonCheckJob.cancel()
            countJob.cancel()
            phoneKeypadJob.cancel()
        }
    }

    override fun onBegin() {
        super.onBegin()
        CaptionManager.naviCaptionPart.show = true
    }

    override fun onEnd() {
        super.onEnd()
        CaptionManager.naviCaptionPart.show = false
    }

    private fun onSelIndex(selIndex : Int) {
        // Tapping the already selected item clears the selection to -1.
        if(this.selIndex == selIndex) this.selIndex = -1 else this.selIndex = selIndex
        updateView()
    }

    private fun updateView() {
        // The progress bar appears only in countdown mode, when detection is null.
        sceneView = SceneView.PhoneInput(
            onBack = { onBack() },
            phoneKeypad = phoneKeypad,
            reservationData = reservationData,
            onQr = { onQr() },
            selIndex = selIndex,
            onSelIndex = { onSelIndex(it) },
            onOk = { onOk(it) },
            onNoItem = { onNoItem() },
            showProgressBar = RobotManager.isPersonSf.value == null,
            elapseSec = elapseSec
        )
    }

    private fun onBack() {
        // Sent from a new coroutine so the UI callback returns at once; nothing is sent if
        // taskCoroutineScope is null.
        taskCoroutineScope?.launch {
            resultChannel.send(Result.Back)
        }
    }

    private fun onQr() {
        taskCoroutineScope?.launch {
            resultChannel.send(Result.Qr)
        }
    }

    private fun onOk(index : Int) {
        taskCoroutineScope?.launch {
            resultChannel.send(Result.SelectFromReservationList(index))
        }
    }

    private fun onNoItem() {
        taskCoroutineScope?.launch {
            resultChannel.send(Result.NoItem)
        }
    }

}

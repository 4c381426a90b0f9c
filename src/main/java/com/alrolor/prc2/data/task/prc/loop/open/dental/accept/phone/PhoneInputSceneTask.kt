/*
 * Runs the scene where a patient types a phone number or picks one of the reservations found for a
 * number, and draws that scene. onRun starts several coroutines that race to send a Result into
 * one channel: navi caption input, a countdown or a person-absence check, keypad input, and taps
 * forwarded from the screen. The first Result received is returned, and the finally block cancels
 * the launched jobs. The task keeps selIndex and the keypad as state and re-renders by building a
 * new SceneView.PhoneInput through updateView. PhoneInputSceneScreen draws that snapshot and
 * reports taps back through the callbacks it carries.
 */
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
import androidx.compose.animation.animateColor
import androidx.compose.animation.core.RepeatMode
import androidx.compose.animation.core.infiniteRepeatable
import androidx.compose.animation.core.rememberInfiniteTransition
import androidx.compose.animation.core.tween
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.layout.wrapContentSize
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.itemsIndexed
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.alpha
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.BlendMode
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.ColorFilter
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import com.alrolor.prc2.R
import com.alrolor.prc2.data.task.PrcBlackBg
import com.alrolor.prc2.data.task.PrcFitText
import com.alrolor.prc2.data.task.PrcImage
import com.alrolor.prc2.data.task.PrcText
import com.alrolor.prc2.data.task.lp
import com.alrolor.prc2.data.task.lpToSp
import com.alrolor.prc2.data.task.prc.loop.open.OpenCompose
import com.alrolor.prc2.data.task.prc.loop.open.dental.PhoneKeypadScreen

/**
 * Whatever Result onRun returns is what this scene produced; reservationData supplies the searched
 * phone number and the items listed on screen.
 */
class PhoneInputSceneTask(private val reservationData: MqttManager.ReservationData) : SceneTask() {
    /**
     * One keypad instance is shared: PhoneKeypadScreen gets it through the view, and
     * phoneKeypadJob reads its keys and its number.
     */
    private val phoneKeypad = PhoneKeypad()

    /**
     * A default Channel has no buffer, so every send suspends until onRun's single receive takes
     * it; that is why UI callbacks send from a launched coroutine.
     */
    private val resultChannel = Channel<Result>()

    /**
     * Outcomes of the scene; SelectFromReservationList.index is a position in reservationItemArr,
     * and EnterFromPhoneKeypad.number is the keypad's number when Enter was received.
     */
    sealed class Result {
        data object Back : Result()
        data object Qr : Result()
        data object NoItem: Result()
        class EnterFromPhoneKeypad(val number: String) : Result()
        class SelectFromReservationList(val index : Int) : Result()
    }

    /**
     * With at least one reservation the first row starts selected, so OK is active at once; -1
     * means no selection and disables OK.
     */
    private var selIndex = if(reservationData.reservationItemArr.isEmpty()) -1 else 0

    override val timeoutSec: Int = 100

    /**
     * The view is drawn before any job starts, so the screen is shown even if a job finishes at
     * once.
     */
    override suspend fun onRun(): Result = coroutineScope {
        updateView()

        val naviCaptionJob = launch {
            // Any value received on naviCaptionPart ends the scene with Back.
            CaptionManager.naviCaptionPart.receive()
            resultChannel.send(Result.Back)
        }

        // Without person detection, a countdown decides when to go back
        val countJob = launch {
            // A null isPersonSf means there is no person reading, so the countdown runs only in
            // that case and noPersonCheckJob stands down.
            if (RobotManager.isPersonSf.value != null) return@launch
            // The lambda re-renders so the shown countSec stays current; once runCountJob returns,
            // the scene goes Back.
            runCountJob {
                updateView()
            }
            resultChannel.send(Result.Back)
        }

        // Go back once no person has been seen for more than 5 seconds
        val noPersonCheckJob = launch {
            // Mirror of the countdown guard: this check runs only when a person reading exists.
            RobotManager.isPersonSf.value ?: return@launch
            var noPersonCountSec = 0

            do {
                val isPerson = RobotManager.isPersonSf.value!!
                // One second is counted per loop while no one is seen. Example: with no person
                // from the start, the count reaches 6 on the sixth pass and, after its delay, the
                // loop exits about 6 s in; any sighting resets it to 0.
                if (isPerson) noPersonCountSec = 0 else noPersonCountSec++

                delay(1000)
            } while (noPersonCountSec <= 5)

            resultChannel.send(Result.Back)
        }

        val phoneKeypadJob = launch {
            // The first key is awaited before the loop, so the screen is not redrawn until a key
            // arrives.
            var key = phoneKeypad.receiveKey()

            while (true) {
                updateView()
                // Every key redraws the scene, but only Enter produces a result, carrying the
                // number typed so far.
                if (key is PhoneKeypad.Key.Enter) {
                    resultChannel.send(Result.EnterFromPhoneKeypad(phoneKeypad.number))
                }

                // Called after every key, including Enter, so typing keeps the scene's elapsed
                // time from building up.
                resetElapseSec()

                key = phoneKeypad.receiveKey()
            }
        }


        try {
            // Only the first Result is taken; the others never get a receiver.
            resultChannel.receive()
        } finally {
            // The jobs share the coroutineScope, so they are cancelled here for onRun to finish
            // instead of waiting on their loops.
            naviCaptionJob.cancel()
            noPersonCheckJob.cancel()
            countJob.cancel()
            phoneKeypadJob.cancel()
        }
    }

    override fun onBegin() {
        super.onBegin()
        // The navi caption part is shown only between onBegin and onEnd.
        CaptionManager.naviCaptionPart.isShow = true
    }

    override fun onEnd() {
        super.onEnd()
        CaptionManager.naviCaptionPart.isShow = false
    }

    private fun onSelIndex(selIndex : Int) {
        // Toggle: tapping the selected row clears it. Example: selIndex 0, tap 0 gives -1; tap 2
        // gives 2.
        if(this.selIndex == selIndex) this.selIndex = -1 else this.selIndex = selIndex
        updateView()
    }

    private fun updateView() {
        // The view gets copies of selIndex and countSec, so any change to them shows only after
        // this is called again.
        setSceneView(SceneView.PhoneInput(
            onBack = { onBack() },
            phoneKeypad = phoneKeypad,
            reservationData = reservationData,
            onQr = { onQr() },
            selIndex = selIndex,
            onSelIndex = { onSelIndex(it) },
            onOk = { onOk(it) },
            onNoItem = { onNoItem() },
            isCountSec = RobotManager.isPersonSf.value == null,
            countSec = countSec
        ))
    }

    private fun onBack() {
        // Click callbacks cannot suspend, so the send is launched; if taskCoroutineScope is null
        // the safe call skips it and the tap does nothing.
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
        // index is the selIndex the screen held when OK was tapped.
        taskCoroutineScope?.launch {
            resultChannel.send(Result.SelectFromReservationList(index))
        }
    }

    private fun onNoItem() {
        // Sent by the button drawn whether or not reservations were found.
        taskCoroutineScope?.launch {
            resultChannel.send(Result.NoItem)
        }
    }

}

/**
 * Draws the scene from one PhoneInput snapshot; it keeps no state of its own beyond the animation,
 * and every tap goes to a sceneView callback.
 */
@Composable
fun PhoneInputSceneScreen(sceneView: SceneView.PhoneInput) {
    PrcBlackBg {
        PrcFitText(
            718,
            170,
            480,
            58,
            "예약 환자 접수 확인",
            OpenCompose.textColor,
        )

        //keypad
        PhoneKeypadScreen(79, 286, sceneView.phoneKeypad)

        //qr
        PrcImage(
            R.drawable.scene_common_qr_btn,
            modifier = Modifier
                .lp(192, 950, 429, 96)
                .clickable { sceneView.onQr() })

        // The countdown number appears only when the task is counting down, that is, when there is
        // no person reading.
        if (sceneView.isCountSec) {
            PrcText(
                "(${sceneView.countSec})",
                Modifier
                    .lp(660, 223, 60, 42)
                    .wrapContentSize(),
                Color.White, 20.lpToSp()
            )
        }

        //리스트 바
        Box(
            modifier = Modifier
                .lp(803, 293, 880, 720)
                .clip(RoundedCornerShape(15.dp))
                .background(Color(0xFF1B1C1E))
        )

        // The message depends on whether the search found items; with three items, size 3 is put
        // into the found-count sentence along with the phone number.
        PrcText(
            if (sceneView.reservationData.reservationItemArr.size == 0)
                "(${sceneView.reservationData.phoneNumber}) 번호로 예약 정보가 없습니다.\n번호를 확인해 주세요."
            else
                "(${sceneView.reservationData.phoneNumber}) 번호로 ${sceneView.reservationData.reservationItemArr.size}개가 검색 되었습니다.\n생년월일 확인 후 본인의 정보를 선택해 주세요.",
            Modifier
                .lp(853, 295, 784, 80)
                .wrapContentSize(), Color(0xFF18D28F), 24.lpToSp()
        )

        // With no items, a taller empty background is drawn and no list or OK button is shown.
        if (sceneView.reservationData.reservationItemArr.size == 0) {
            PrcImage(
                R.drawable.scene_phone_input_list_empty_bg,
                modifier = Modifier
                    .lp(827, 373, 832, 560)
            )
        } else {
            PrcImage(
                R.drawable.scene_phone_input_list_bg,
                modifier = Modifier
                    .lp(827, 373, 832, 456)
            )

            //리스트
            Box(Modifier.lp(853, 481, 784, 330)) {
                LazyColumn(modifier = Modifier.fillMaxSize()) {
                    // itemsIndexed passes the same index as reservationItemArr, so the index given
                    // to onSelIndex and onOk matches what SelectFromReservationList refers to.
                    itemsIndexed(sceneView.reservationData.reservationItemArr) { index, data ->
                        Box(Modifier.fillMaxWidth()) {
                            Box(
                                modifier = Modifier
                                    .clip(RoundedCornerShape(5.dp))
                                    .fillMaxWidth()
                                    .height(66.dp),
                                contentAlignment = Alignment.CenterStart
                            ) {
                                Box(
                                    modifier = Modifier
                                        .padding(start = 10.dp)
                                        .width(218.dp)
                                        .align(Alignment.CenterStart)
                                )
                            }

                            // The text column is overlaid on the 66dp row box and aligned to its
                            // start, so it shares the row with the radio button aligned to the
                            // end.
                            Column(modifier = Modifier.align(Alignment.CenterStart)) {
                                Row(verticalAlignment = Alignment.CenterVertically) {
                                    //예약
                                    Box(
                                        modifier = Modifier
                                            .padding(start = 20.dp)
                                            .size(10.dp),
                                        contentAlignment = Alignment.Center
                                    ) {
                                        Box(
                                            modifier = Modifier
                                                .size(6.dp)
                                                .clip(RoundedCornerShape(50))
                                                .background(Color.White)
                                        )
                                    }
                                    // softWrap is off and overflow is Visible, so a long
                                    // doctor name stays on one line and is drawn past the
                                    // 287dp width instead of being cut or ellipsized.
                                    Box(modifier = Modifier.width(287.dp)) {
                                        Text(
                                            data.drNm,
                                            color = Color.White,
                                            fontSize = 16.lpToSp(),
                                            overflow = TextOverflow.Visible,
                                            softWrap = false,
                                            maxLines = 1,
                                        )
                                    }
                                }
                                Row(verticalAlignment = Alignment.CenterVertically) {
                                    //접수
                                    Box(
                                        modifier = Modifier
                                            .padding(start = 20.dp)
                                            .size(10.dp),
                                        contentAlignment = Alignment.Center
                                    ) {
                                        Box(
                                            modifier = Modifier
                                                .size(6.dp)
                                                .clip(RoundedCornerShape(50))
                                                .background(Color.White)
                                        )
                                    }
                                    // Same single-line rule as the doctor text, here within
                                    // 216dp.
                                    Box(modifier = Modifier.width(216.dp)) {
                                        Text(
                                            "생년월일:" + data.birthYmd,
                                            color = Color.White,
                                            fontSize = 16.lpToSp(),
                                            overflow = TextOverflow.Visible,
                                            softWrap = false,
                                            maxLines = 1,
                                        )
                                    }
                                }
                            }

                            //버튼
                            Box(
                                modifier = Modifier
                                    .align(Alignment.CenterEnd)
                                    .padding(end = 23.dp)
                                    .size(96.dp)
                            ) {
                                // The radio image is the tap target for the row; taps go to
                                // onSelIndex, which can also clear the selection.
                                PrcImage(
                                    R.drawable.scene_phone_input_list_radio,
                                    modifier = Modifier
                                        .clip(RoundedCornerShape(15.dp))
                                        .fillMaxSize()
                                        .clickable { sceneView.onSelIndex(index) }
                                )
                                // The check mark is drawn over the radio only for the selected
                                // row.
                                if (sceneView.selIndex == index) {
                                    PrcImage(R.drawable.ic_netris_chk, modifier = Modifier.fillMaxSize())
                                }
                            }

                            // A 1dp line at the bottom of each row separates the entries.
                            Box(
                                Modifier
                                    .fillMaxWidth()
                                    .align(Alignment.BottomCenter)
                                    .height(1.dp)
                                    .background(Color(0xFF007378))
                            )
                        }
                    }
                }
            }

            // OK works only while a row is selected.
            if (sceneView.selIndex >= 0) {
                val infiniteTransition = rememberInfiniteTransition(label = "")
                // The tint goes from red to transparent in 1000 ms and back, so one full flash
                // cycle is 2 s; with Darken blending, the transparent end leaves the image as
                // drawn.
                val color by infiniteTransition.animateColor(
                    initialValue = Color(0xFFFF3030),
                    targetValue = Color(0),
                    animationSpec = infiniteRepeatable(
                        animation = tween(1000),
                        RepeatMode.Reverse,
                    ), label = ""
                )

                PrcImage(
                    R.drawable.scene_phone_input_list_ok_btn, modifier = Modifier
                        .lp(1068, 857, 352, 67)
                        .clickable(
                            onClick = {
                                sceneView.onOk(sceneView.selIndex)
                            }),
                    colorFilter = ColorFilter.tint(color, BlendMode.Darken)
                )
            } else {
                // The disabled OK is faded to 30% and has no clickable, so taps on it do nothing.
                PrcImage(
                    R.drawable.scene_phone_input_list_ok_btn, modifier = Modifier
                        .lp(1068, 857, 352, 67)
                        .alpha(0.3f)
                )
            }
        }

        //예약 확인 불가
        PrcImage(
            R.drawable.scene_phone_input_list_no_item_btn,
            modifier = Modifier
                .lp(1047, 943, 393, 53)
                .clickable {
                    // This button is outside the empty/non-empty branch, so it is shown and
                    // clickable in both cases.
                    sceneView.onNoItem()
                })
    }
}

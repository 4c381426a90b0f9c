/*
 * Takes the dental phone reception from the home keypad to a received patient, and down its other
 * branches. `typeOnKeypad` enters digits the way the buttons do, and `patientAcceptTimeouts`
 * lengthens every accept countdown to 60 s. `clinicGot` waits until the clinic stub has received a
 * given field value on a topic. `PhoneReceptionTest` confirms a single reservation by birth date.
 * `PhoneReceptionPathsTest` picks from a list of two, takes the no-reservation path, and then,
 * with the clinic server stopped, goes through a user cancel and a timeout.
 */
package com.alrolor.prc2

import com.alrolor.prc2.data.mode.DentalModeManager
import com.alrolor.prc2.data.task.prc.loop.open.dental.PhoneKeypad
import com.alrolor.prc2.data.task.prc.loop.open.dental.accept.phone.PhoneGetReservationStartPopupTask.Result
import com.alrolor.prc2.view.caption.CaptionManager
import com.alrolor.prc2.view.popup.PopupView
import com.alrolor.prc2.view.scene.SceneManager
import com.alrolor.prc2.view.scene.SceneView
import org.junit.Assert.assertEquals
import org.junit.Test

/** Types [number] and enter on [keypad], as the keypad screen's buttons do. */
fun typeOnKeypad(keypad: PhoneKeypad, number: String) {
    // Each character goes through `digitToInt()`, so a non-digit in `number` throws before it
    // reaches the keypad.
    number.forEach { keypad.onKey(PhoneKeypad.Key.Number(it.digitToInt())) }
    keypad.onKey(PhoneKeypad.Key.Enter)
}

/** Accept popups and scenes wait a minute for the user, so that a slow host's catch-up steps don't time them out. */
fun patientAcceptTimeouts() {
    DentalModeManager.Accept.showOkTimeoutSec = 60; DentalModeManager.Accept.addTreatmentFailPopupTimeoutSec = 60
    DentalModeManager.Accept.Qr.checkPatientFailTimeoutSec = 60
    with(DentalModeManager.Accept.Phone) {
        getReservationOkPopupTimeoutSec = 60; getReservationFailPopupTimeoutSec = 60; showNoItemSceneTimeoutSec = 60
        confirmPatientByBirthPopupTimeoutSec = 60; confirmPatientByPhonePopupTimeoutSec = 60
    }
}

/**
 * Succeeds once any message on `topic` carries `key` equal to `value`; messages without that key
 * are passed over through `?.`.
 */
fun AppTest.clinicGot(topic: String, key: String, value: String, clinic: ClinicServer) =
    waitFor("$topic $key=$value") { clinic.received.any { it.first == topic && it.second[key]?.asString == value } }

class PhoneReceptionTest : AppTest() {
    @Test
    fun oneReservationIsConfirmedByBirthDateAndReceived() {
        patientAcceptTimeouts()
        val home = waitScene<SceneView.Home>(30_000)
        runFor(1000) // the start's slow steps, caught up before the clock matters
        typeOnKeypad(home.phoneKeypad, "1234")
        // The number typed reaches the clinic as `hpNo`, and the robot state switches to accept.
        clinicGot("server/getReservation", "hpNo", "1234", clinic)
        clinicGot("server/setRobotState", "state", "open;dental;accept", clinic)
        val confirm = waitPopup<PopupView.PhoneConfirmPatientByBirth>()
        assertEquals("1980-01-01", confirm.patBirthDay)
        confirm.onYes()
        // Confirming the birth date sends `addRetreatment` for the patient found, P0001.
        clinicGot("server/addRetreatment", "patId", "P0001", clinic)
        val ok = waitScene<SceneView.AcceptShowOk>()
        assertEquals("김민수", ok.patName)
        ok.onOk()
        waitScene<SceneView.Home>()
    }
}

class PhoneReceptionPathsTest : AppTest() {
    /**
     * Waits for a scene of type `T` that meets `cond`; the type must be `reified` so the `as?`
     * check can use it.
     */
    private inline fun <reified T : SceneView> scene(crossinline cond: (T) -> Boolean) =
        waitFor(T::class.java.simpleName) { (SceneManager.sceneViewSf.value as? T)?.takeIf { cond(it) } }

    @Test
    fun listNoItemCancelAndTimeout() {
        patientAcceptTimeouts()
        // Two reservations: the count popup, then the list; the second one is picked and received.
        val home = waitScene<SceneView.Home>(30_000)
        runFor(1000)
        typeOnKeypad(home.phoneKeypad, "6789")
        val found = waitPopup<PopupView.PhoneGetReservationOk>()
        // Number 6789 returns two reservations, so the list path is taken.
        assertEquals(2, found.okResult.reservationData.reservationItemArr.size)
        found.onOk()
        // The list opens on item 0; the selection is awaited at 1 before `onOk(1)`, so the OK acts
        // on the updated scene.
        val list = scene<SceneView.PhoneInput> { it.selIndex == 0 }
        list.onSelIndex(1)
        scene<SceneView.PhoneInput> { it.selIndex == 1 }.onOk(1)
        val confirm = waitPopup<PopupView.PhoneConfirmPatientByBirth>()
        assertEquals("정하늘", confirm.patName)
        confirm.onYes()
        clinicGot("server/addRetreatment", "patId", "P0003", clinic)
        waitScene<SceneView.AcceptShowOk>().onOk()

        // No reservation: "예약 확인 불가" → confirm by phone → YES → the no-item scene → home.
        typeOnKeypad(waitScene<SceneView.Home>().phoneKeypad, "0000")
        val none = waitPopup<PopupView.PhoneGetReservationOk>()
        assertEquals(0, none.okResult.reservationData.reservationItemArr.size)
        none.onOk()
        // With no items, the list scene's selection is -1, and `onNoItem` moves to the
        // confirm-by-phone popup.
        scene<SceneView.PhoneInput> { it.selIndex == -1 }.onNoItem()
        val byPhone = waitPopup<PopupView.PhoneConfirmPatientByPhone>()
        assertEquals("0000", byPhone.phoneNumber)
        byPhone.onYes()
        waitScene<SceneView.PhoneShowNoItem>().onOk()

        // With the clinic server gone: the user's cancel, then (a new number on the list scene) the timeout.
        clinic.stop()
        // Stopping the clinic leaves reservation requests unanswered; a 3 s limit lets the second
        // request time out quickly.
        DentalModeManager.Accept.Phone.getReservationStartPopupTimeoutSec = 3
        typeOnKeypad(waitScene<SceneView.Home>().phoneKeypad, "1234")
        waitPopup<PopupView.PhoneGetReservationStart>().onAbort()
        val cancelled = waitPopup<PopupView.PhoneGetReservationFail>()
        // The user's abort gives the fail popup with `Result.Abort`, and it returns to the list
        // scene that still holds the first number.
        assertEquals(Result.Abort, cancelled.result)
        cancelled.onOk()
        val input = waitScene<SceneView.PhoneInput>()
        assertEquals("1234", input.reservationData.phoneNumber)
        typeOnKeypad(input.phoneKeypad, "5555")
        waitPopup<PopupView.PhoneGetReservationStart>()
        // A 10 s wait covers the 3 s timeout with room for slow steps.
        val timedOut = waitPopup<PopupView.PhoneGetReservationFail>(10_000)
        assertEquals(Result.Timeout, timedOut.result)
        timedOut.onOk()
        // After the timeout, the list scene holds the newer number, and the caption's back button
        // returns home.
        scene<SceneView.PhoneInput> { it.reservationData.phoneNumber == "5555" }
        CaptionManager.captionViewSf.value.naviCaptionPartView.onBack()
        waitScene<SceneView.Home>()
    }
}

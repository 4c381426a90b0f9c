/*
 * Runs the phone-number path of dental acceptance: it sets the shared MQTT state to dental accept,
 * looks up reservations for the current number, then loops on the phone input scene. The loop ends
 * when a patient is accepted, the user switches to QR, a no-reservation case is confirmed, or the
 * user goes back. Each popup or scene is a Task whose run() result picks the next step. A new
 * number typed on the keypad breaks the inner loop, so the outer loop repeats the lookup.
 */
package com.alrolor.prc2.data.task.prc.loop.open.dental.accept.phone

import com.alrolor.prc2.data.mqtt.MqttManager
import com.alrolor.prc2.data.mqtt.MqttStateManager
import com.alrolor.prc2.data.task.Task
import com.alrolor.prc2.data.task.YesOrNoPopupTask
import com.alrolor.prc2.data.task.prc.loop.open.dental.accept.AcceptAddTreatmentFailPopupTask
import com.alrolor.prc2.data.task.prc.loop.open.dental.accept.AcceptAddTreatmentStartPopupTask
import com.alrolor.prc2.data.task.prc.loop.open.dental.accept.AcceptShowOkSceneTask
import com.alrolor.prc2.data.task.prc.loop.open.dental.accept.qr.QrTask

/**
 * phoneNumber is a var because keypad entry replaces it before the next lookup.
 */
class PhoneTask(private var phoneNumber:String) : Task() {
    /**
     * Returns true only when the birth-date confirmation is YES and the treatment-start popup
     * yields Ok, after showing the success scene. A NO answer or a failed start returns false, so
     * callers keep the user on the input scene.
     */
    private suspend fun runAddTreatment(reservationItemData: MqttManager.ReservationItemData):Boolean{
        val confirmPatientByBirthResult = PhoneConfirmPatientByBirthPopupTask(reservationItemData.patNm, reservationItemData.birthYmd).run()
        if(confirmPatientByBirthResult==YesOrNoPopupTask.Result.YES) {
            val res = AcceptAddTreatmentStartPopupTask(reservationItemData.patId, reservationItemData.patNm ).run() as AcceptAddTreatmentStartPopupTask.Result
            if(res is AcceptAddTreatmentStartPopupTask.Result.Ok){
                AcceptShowOkSceneTask(reservationItemData.patNm, res.message).run()
                return true
            }else {
                AcceptAddTreatmentFailPopupTask(reservationItemData.patNm, res).run()
            }
        }
        return false
    }
    override suspend fun onRun() {
        // Set once per onRun, before any lookup or popup runs.
        MqttStateManager.setState(MqttStateManager.State.Open(MqttStateManager.State.Open.OpenState.Dental(
            MqttStateManager.State.Open.OpenState.Dental.DentalState.Accept)))

        while (true) {
            val getReservationStartPopupResult = PhoneGetReservationStartPopupTask(phoneNumber).run() as PhoneGetReservationStartPopupTask.Result

            val reservationData =
                when (getReservationStartPopupResult) {
                    is PhoneGetReservationStartPopupTask.Result.Ok -> {
                        // With exactly one reservation, the patient is asked directly; if that is
                        // declined or fails, flow falls through to the input scene with the same
                        // data. With zero or several items, the OK popup is shown instead.
                        if(getReservationStartPopupResult.reservationData.reservationItemArr.size==1){
                            if(runAddTreatment(getReservationStartPopupResult.reservationData.reservationItemArr[0]))
                                return
                        }else{
                            PhoneGetReservationOkPopupTask(getReservationStartPopupResult).run()
                        }
                        getReservationStartPopupResult.reservationData
                    }
                        else->{
                        PhoneGetReservationFailPopupTask(getReservationStartPopupResult).run()
                        // On a failed lookup, an empty item array still lets the input scene run
                        // for this number.
                        MqttManager.ReservationData(phoneNumber, arrayOf())
                    }
                }

            // Repeats the input scene until a branch returns or breaks back to a new lookup.
            while (true) {
                when (val phoneInputSceneResult = PhoneInputSceneTask(reservationData).run()) {
                    is PhoneInputSceneTask.Result.Qr -> {
                        QrTask().run()
                        return
                    }

                    is PhoneInputSceneTask.Result.EnterFromPhoneKeypad -> {
                        // a new number restarts the reservation lookup
                        phoneNumber = phoneInputSceneResult.number
                        break
                    }

                    is PhoneInputSceneTask.Result.SelectFromReservationList -> {
                        // The index picks an item from the same reservationData the scene was
                        // given; on false the scene is shown again.
                        if(runAddTreatment(reservationData.reservationItemArr[phoneInputSceneResult.index]))
                            return
                    }

                    is PhoneInputSceneTask.Result.NoItem -> {
                        //yes no popup
                        val confirmPatientByPhoneResult = PhoneConfirmPatientByPhonePopupTask(phoneNumber).run()
                        // Any answer other than YES keeps the loop on the input scene.
                        if(confirmPatientByPhoneResult==YesOrNoPopupTask.Result.YES){
                            PhoneShowNoItemSceneTask().run()
                            return
                        }
                    }

                    is PhoneInputSceneTask.Result.Back -> {
                        return
                    }
                    else -> {}
                }
            }
        }
    }
}

/*
 * Works through the queued patient calls one at a time, leading each patient from a fixed call
 * position to the position carried in their call data. For every entry, onRun publishes a Guide
 * state through MqttStateManager before each phase (MoveToCallPos, Calling, MoveToDoctorPos) and
 * runs MoveTask for each move. callPatient then decides whether the second move starts. A failed
 * move or a cancelled or timed-out call ends that entry with a fail scene, and a finished guide
 * ends with the complete scene; either way the loop goes on to the next entry.
 */
package com.alrolor.prc2.data.task.prc.loop.open.dental.guide

import com.alrolor.prc2.data.mode.DentalModeManager
import com.alrolor.prc2.data.mqtt.MqttEventManager
import com.alrolor.prc2.data.mqtt.MqttManager
import com.alrolor.prc2.data.mqtt.MqttStateManager
import com.alrolor.prc2.data.task.Task
import com.alrolor.prc2.data.task.prc.loop.open.move.MoveTask

class GuideTask : Task() {
    /**
     * Returns true only when the no-confirm scene reports START. CANCEL and TIMEOUT each show
     * their own fail scene and yield false, so onRun skips the move to the patient's position.
     */
    private suspend fun callPatient(callPatientData: MqttManager.CallPatientData): Boolean {
        MqttStateManager.setState(
            MqttStateManager.State.Open(
                MqttStateManager.State.Open.OpenState.Dental(
                    MqttStateManager.State.Open.OpenState.Dental.DentalState.Guide(
                        callPatientData.patNm,
                        callPatientData.posCd,
                        MqttStateManager.State.Open.OpenState.Dental.DentalState.Guide.GuideState.Calling
                    )
                )
            )
        )

        if (!DentalModeManager.Guide.isCallPatientConfirm) {
            when (GuideCallByNoConfirmSceneTask(callPatientData).run()) {
                GuideCallByNoConfirmSceneTask.Result.START -> return true
                GuideCallByNoConfirmSceneTask.Result.CANCEL -> {
                    GuideShowFailSceneTask(
                        GuideShowFailSceneTask.Reason.USER_ABORT,
                        callPatientData
                    ).run()

                    return false
                }

                // TIMEOUT has no return of its own, so after the fail scene it falls through to
                // the final false.
                GuideCallByNoConfirmSceneTask.Result.TIMEOUT -> {
                    GuideShowFailSceneTask(
                        GuideShowFailSceneTask.Reason.INPUT_TIMEOUT,
                        callPatientData
                    ).run()
                }
            }
        }

        return false
    }

    override suspend fun onRun() {
        // The queue is checked again before each pop, so entries added while a patient is being
        // guided are handled in the same run. An empty queue makes onRun return at once.
        while (MqttEventManager.callPatientDataArr.isNotEmpty()) {
            val callPatientData = MqttEventManager.popCallPatientData()

            MqttStateManager.setState(
                MqttStateManager.State.Open(
                    MqttStateManager.State.Open.OpenState.Dental(
                        MqttStateManager.State.Open.OpenState.Dental.DentalState.Guide(
                            callPatientData.patNm,
                            callPatientData.posCd,
                            MqttStateManager.State.Open.OpenState.Dental.DentalState.Guide.GuideState.MoveToCallPos
                        )
                    )
                )
            )

            // The run result is cast to Boolean, so MoveTask must return a Boolean here or the
            // cast throws. False means the call position was not reached.
            if (MoveTask(DentalModeManager.Guide.callPosPoi).run() as Boolean) {
                // A false result from callPatient shows no further scene here, and the loop moves
                // on to the next queued entry.
                if (callPatient(callPatientData)) {
                    MqttStateManager.setState(
                        MqttStateManager.State.Open(
                            MqttStateManager.State.Open.OpenState.Dental(
                                MqttStateManager.State.Open.OpenState.Dental.DentalState.Guide(
                                    callPatientData.patNm,
                                    callPatientData.posCd,
                                    MqttStateManager.State.Open.OpenState.Dental.DentalState.Guide.GuideState.MoveToDoctorPos
                                )
                            )
                        )
                    )

                    // The second move targets posCd from the queued data, which is the same value
                    // published in the Guide state.
                    if (MoveTask(callPatientData.posCd).run() as Boolean) {
                        GuideCompleteSceneTask(callPatientData).run()
                    } else {
                        GuideShowFailSceneTask(
                            GuideShowFailSceneTask.Reason.MOVE_ERROR,
                            callPatientData
                        ).run()
                    }
                }
            } else {
                // This runs only when the first move fails, so no call is attempted for this
                // entry.
                GuideShowFailSceneTask(
                    GuideShowFailSceneTask.Reason.MOVE_ERROR,
                    callPatientData
                ).run()
            }
        }
    }
}

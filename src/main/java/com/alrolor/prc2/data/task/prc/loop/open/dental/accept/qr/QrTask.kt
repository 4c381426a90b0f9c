package com.alrolor.prc2.data.task.prc.loop.open.dental.accept.qr

import com.alrolor.prc2.data.mqtt.MqttStateManager
import com.alrolor.prc2.data.task.Task
import com.alrolor.prc2.data.task.prc.loop.open.dental.accept.AcceptAddTreatmentFailPopupTask
import com.alrolor.prc2.data.task.prc.loop.open.dental.accept.AcceptAddTreatmentStartPopupTask
import com.alrolor.prc2.data.task.prc.loop.open.dental.accept.AcceptShowOkSceneTask

class QrTask : Task() {
    /**
     *  QR 입력으로 환자를 확인한 후 진료 접수를 추가한다.
     *
     *  1. QR 입력 : 뒤로가기면 종료
     *  2. 환자 확인 : 실패하면 실패 팝업 후 QR 입력으로 돌아감
     *  3. 진료 추가 : 성공이면 성공 화면, 아니면 실패 팝업을 보여준 후 종료
     */
    override suspend fun onRun() {
        // Set once before the loop, so retries do not publish the state again.
        MqttStateManager.setState(MqttStateManager.State.Open(
            MqttStateManager.State.Open.OpenState.Dental(MqttStateManager.State.Open.OpenState.Dental.DentalState.Accept)))
        // QR input repeats after a failed patient check and on any result other than Back or
        // InputFromQr.
        while (true) {
            val res = QrInputSceneTask().run()
            if (res is QrInputSceneTask.Result.Back) {
                return
            } else if (res is QrInputSceneTask.Result.InputFromQr) {
                val checkPatientResult = QrCheckPatientStartPopupTask(res.patId).run() as QrCheckPatientStartPopupTask.Result
                if (checkPatientResult is QrCheckPatientStartPopupTask.Result.Ok) {
                    // The id passed on comes from the patient check, not from the scanned QR.
                    val addTreatmentResult = AcceptAddTreatmentStartPopupTask(checkPatientResult.checkPatientData.patId, checkPatientResult.checkPatientData.patNm).run() as AcceptAddTreatmentStartPopupTask.Result
                    if (addTreatmentResult is AcceptAddTreatmentStartPopupTask.Result.Ok) {
                        AcceptShowOkSceneTask(checkPatientResult.checkPatientData.patNm, addTreatmentResult.message).run()
                    } else {
                        AcceptAddTreatmentFailPopupTask(checkPatientResult.checkPatientData.patNm, addTreatmentResult).run()
                    }
                    // Either outcome of adding the treatment ends the task, so a failed addition
                    // never goes back to QR input.
                    return
                } else {
                    QrCheckPatientFailPopupTask(checkPatientResult).run()
                }
            }
        }
    }
}

package com.alrolor.prc2.data.task.prc.loop.open.dental.accept.phone

import com.alrolor.prc2.data.mode.DentalModeManager
import com.alrolor.prc2.data.task.YesOrNoPopupTask
import com.alrolor.prc2.view.popup.PopupView

class PhoneConfirmPatientByPhonePopupTask(
    private val phoneNumber: String,
) : YesOrNoPopupTask(YesOrNoPopupTask.Result.YES) {

    override val timeoutSec: Int = DentalModeManager.Accept.Phone.confirmPatientByPhonePopupTimeoutSec

    /**
     * Rebuilt on every read so that countSec stays current.
     */
    override val popupView: PopupView
        get() = PopupView.PhoneConfirmPatientByPhone(
            phoneNumber = phoneNumber,
            countSec = countSec,
            onYes = ::onYes,
            onNo = ::onNo,
        )
}

package com.alrolor.prc2.data.task.prc.loop.open.dental.accept.phone

import com.alrolor.prc2.data.mode.DentalModeManager
import com.alrolor.prc2.data.task.NoticePopupTask
import com.alrolor.prc2.view.popup.PopupView

/**
 * Success counterpart of the fail popup. It accepts only Result.Ok, so it can never be built from
 * a failure.
 */
class PhoneGetReservationOkPopupTask(
    private val okResult: PhoneGetReservationStartPopupTask.Result.Ok
) :
    NoticePopupTask() {

    /**
     * This uses the fail popup's timeout, so both popups stay up for the same time.
     */
    override val timeoutSec: Int = DentalModeManager.Accept.Phone.getReservationFailPopupTimeoutSec

    override fun getPopupView(): PopupView {
        return PopupView.PhoneGetReservationOk(
            result = okResult,
            countSec = countSec,
            onOk = ::onOk,
        )
    }
}

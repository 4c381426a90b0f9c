/*
 * Describes each popup as a subtype of a sealed class. Every variant bundles the text or task
 * result it shows, a countSec value and the callbacks for its buttons. Instances are what
 * PopupManager stores and what PopupScreen dispatches on by subtype.
 */
package com.alrolor.prc2.view.popup

import com.alrolor.prc2.data.task.prc.loop.open.dental.accept.AcceptAddTreatmentStartPopupTask
import com.alrolor.prc2.data.task.prc.loop.open.dental.accept.phone.PhoneGetReservationStartPopupTask
import com.alrolor.prc2.data.task.prc.loop.open.dental.accept.qr.QrCheckPatientStartPopupTask

sealed class PopupView {
    class PhoneGetReservationStart(
        val countSec: Int,
        val onAbort: () -> Unit
    ) : PopupView()

    /**
     * Carries only the Ok case of the reservation task's Result, so this type itself guarantees
     * the lookup succeeded.
     */
    class PhoneGetReservationOk(
        val okResult: PhoneGetReservationStartPopupTask.Result.Ok,
        val countSec: Int,
        val onOk: () -> Unit
    ) : PopupView()

    /**
     * Takes the general Result type, so the receiving screen may be given any Result case.
     */
    class PhoneGetReservationFail(
        val result: PhoneGetReservationStartPopupTask.Result,
        val countSec: Int,
        val onOk: () -> Unit
    ) : PopupView()

    /**
     * Gives onYes and onNo callbacks for the two answers, with the patient name and birthday as
     * plain strings.
     */
    class PhoneConfirmPatientByBirth(
        val patName: String,
        val patBirthDay: String,
        val countSec: Int,
        val onYes: () -> Unit,
        val onNo: () -> Unit
    ) : PopupView()

    class PhoneConfirmPatientByPhone(
        val phoneNumber: String,
        val countSec: Int,
        val onYes: () -> Unit,
        val onNo: () -> Unit
    ) : PopupView()

    class AcceptAddTreatmentStart(
        val patName: String,
        val countSec: Int,
        val onAbort: () -> Unit
    ) : PopupView()

    class AcceptAddTreatmentFail(
        val result: AcceptAddTreatmentStartPopupTask.Result,
        val countSec: Int,
        val onOk: () -> Unit
    ) : PopupView()

    class QrCheckPatientStart(
        val countSec: Int,
        val onAbort: () -> Unit
    ) : PopupView()

    class QrCheckPatientFail(
        val result: QrCheckPatientStartPopupTask.Result,
        val countSec: Int,
        val onOk: () -> Unit
    ) : PopupView()
}

/*
 * Renders popups. PopupScreen maps each PopupView subtype to its own popup composable.
 * BasePopupScreen gives any content a full-size transparent surface to draw on. The popup value is
 * passed in as a parameter, so no shared state is read here and the caller decides what, if
 * anything, appears.
 */
package com.alrolor.prc2.view.popup

import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.material3.Surface
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color

import com.alrolor.prc2.data.task.prc.loop.open.dental.accept.AcceptAddTreatmentFailPopupScreen
import com.alrolor.prc2.data.task.prc.loop.open.dental.accept.AcceptAddTreatmentStartPopupScreen
import com.alrolor.prc2.data.task.prc.loop.open.dental.accept.phone.PhoneConfirmPatientByBirthPopupScreen
import com.alrolor.prc2.data.task.prc.loop.open.dental.accept.phone.PhoneConfirmPatientByPhonePopupScreen
import com.alrolor.prc2.data.task.prc.loop.open.dental.accept.phone.PhoneGetReservationFailPopupScreen
import com.alrolor.prc2.data.task.prc.loop.open.dental.accept.phone.PhoneGetReservationOkPopupScreen
import com.alrolor.prc2.data.task.prc.loop.open.dental.accept.phone.PhoneGetReservationStartPopupScreen
import com.alrolor.prc2.data.task.prc.loop.open.dental.accept.qr.QrCheckPatientFailPopupScreen
import com.alrolor.prc2.data.task.prc.loop.open.dental.accept.qr.QrCheckPatientStartPopupScreen

@Composable
fun BasePopupScreen(contents: @Composable () -> Unit) {
    // Filling the whole screen with a transparent color lets the content lay itself out over the
    // full area while whatever is drawn beneath stays visible.
    Surface(modifier = Modifier.fillMaxSize(), color = Color.Transparent) {
        contents()
    }
}

@Composable
fun PopupScreen(popupView: PopupView?) {
    // Each of the nine PopupView subtypes is smart-cast to its own type and handed to the matching
    // screen, which reads that variant's fields and callbacks.
    when (popupView) {
        is PopupView.AcceptAddTreatmentFail -> AcceptAddTreatmentFailPopupScreen(popupView)
        is PopupView.AcceptAddTreatmentStart -> AcceptAddTreatmentStartPopupScreen(popupView)
        is PopupView.PhoneConfirmPatientByBirth -> PhoneConfirmPatientByBirthPopupScreen(popupView)
        is PopupView.PhoneConfirmPatientByPhone -> PhoneConfirmPatientByPhonePopupScreen(popupView)
        is PopupView.PhoneGetReservationFail -> PhoneGetReservationFailPopupScreen(popupView)
        is PopupView.PhoneGetReservationOk -> PhoneGetReservationOkPopupScreen(popupView)
        is PopupView.PhoneGetReservationStart -> PhoneGetReservationStartPopupScreen(popupView)
        is PopupView.QrCheckPatientFail -> QrCheckPatientFailPopupScreen(popupView)
        is PopupView.QrCheckPatientStart -> QrCheckPatientStartPopupScreen(popupView)
        // A null popup renders nothing, so this call adds nothing to the composition.
        null -> {}
    }
}

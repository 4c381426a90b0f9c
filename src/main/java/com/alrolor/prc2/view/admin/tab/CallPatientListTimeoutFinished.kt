/*
 * Reads the shared int state only when invoked and passes that current value to the mode's
 * call-patient-list timeout handler.
 */
package com.alrolor.prc2.view.admin.tab

import androidx.compose.runtime.MutableIntState

import com.alrolor.prc2.view.admin.AdminTabView

internal class CallPatientListTimeoutFinished(
    private val mode: AdminTabView.DentalMode,
    private val state: MutableIntState,
) : () -> Unit {
    override fun invoke() {
        mode.onCallPatientListTimeoutSec(state.intValue)
    }
}

package com.alrolor.prc2.view.admin.tab

import androidx.compose.runtime.MutableFloatState
import com.alrolor.prc2.view.admin.AdminTabView

internal class LinearSpeedChangeFinished(
    private val adminTabView: AdminTabView.Robot,
    private val linearSpeed: MutableFloatState,
) : () -> Unit {
    /**
     * Sends the value held in the shared state, which is the last value the slider's onValueChange wrote.
     */
    override fun invoke() {
        adminTabView.onLinearSpeed.invoke(linearSpeed.floatValue)
    }
}

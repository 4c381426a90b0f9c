package com.alrolor.prc2.view.admin.tab

import androidx.compose.runtime.MutableIntState
import com.alrolor.prc2.view.admin.AdminTabView

internal class RobotAdminTabTimeoutFinished(
    private val robot: AdminTabView.Robot,
    private val timeout: MutableIntState
) : () -> Unit {

    override fun invoke() {
        // Reads the state when called, so it sends the latest value.
        robot.onTimeout(timeout.intValue)
    }

}

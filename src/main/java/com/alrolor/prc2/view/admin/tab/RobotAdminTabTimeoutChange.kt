package com.alrolor.prc2.view.admin.tab

import androidx.compose.runtime.MutableIntState
import kotlin.math.roundToInt

internal class RobotAdminTabTimeoutChange(
    private val width: Int,
    private val min: Int,
    private val timeout: MutableIntState
) : (Float) -> Unit {

    override fun invoke(it: Float) {
        // Maps a 0..1 fraction to min..min+width; width 10, min 5, 0.5 gives 10.
        timeout.intValue = (width * it).roundToInt() + min
    }

}

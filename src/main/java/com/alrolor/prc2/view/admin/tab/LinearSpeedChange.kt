package com.alrolor.prc2.view.admin.tab

import androidx.compose.runtime.MutableFloatState

// Maps a normalized slider position onto the linear speed range.
internal class LinearSpeedChange(
    private val width: Float,
    private val min: Float,
    private val linearSpeed: MutableFloatState,
) : (Float) -> Unit {
    /**
     * Position 0 gives min and 1 gives min + width; e.g. width 0.4, min 0.1, 0.5 → 0.3.
     */
    override fun invoke(it: Float) {
        linearSpeed.floatValue = width * it + min
    }
}

/*
 * Converts a float fraction into an integer stored in the shared state, offset by min and scaled
 * by width.
 */
package com.alrolor.prc2.view.admin.tab

import androidx.compose.runtime.MutableIntState

import kotlin.math.roundToInt

internal class DentalModeCallTimeoutValueChange(
    private val width: Int,
    private val min: Int,
    private val state: MutableIntState
) : (Float) -> Unit {
    override fun invoke(
        it: Float
    ) {
        // For example, min 10, width 50 and input 0.5 give 10 + 25 = 35.
        state.intValue = min + (width * it).roundToInt()
    }
}

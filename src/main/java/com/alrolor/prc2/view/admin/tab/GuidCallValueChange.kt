package com.alrolor.prc2.view.admin.tab

import androidx.compose.runtime.MutableIntState
import kotlin.math.roundToInt

class GuidCallValueChange(
    private val width : Int,
    private val min : Int,
    private val state : MutableIntState
) : (Float) -> Unit {

    // Maps the slider fraction onto the range starting at min
    override fun invoke(it: Float) {
        // Example: width 20, min 5, fraction 0.5 gives 10 + 5 = 15.
        state.intValue = (width.times(it)).roundToInt() + min
    }
}

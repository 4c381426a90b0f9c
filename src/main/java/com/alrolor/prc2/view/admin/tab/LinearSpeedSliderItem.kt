package com.alrolor.prc2.view.admin.tab

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material3.Slider
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableFloatState
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import com.alrolor.prc2.view.admin.AdminSmallText
import com.alrolor.prc2.view.admin.AdminTabView
import kotlin.math.roundToInt

@Composable
fun LazyItemScope.LinearSpeedSliderItem(linearSpeed: MutableFloatState, robot: AdminTabView.Robot) {
    val min = 0.1f
    val width = 1.0f
    val widthUnit = 0.1f
    // The slider works on 0..1; values are mapped back to min..min + width
    val value = (linearSpeed.floatValue - min) / width
    // Slider steps excludes both ends: 10 - 1 = 9 gives 11 stops, 0.1 apart, over 0.1..1.1.
    // roundToInt keeps float error from losing a step.
    val steps = (width / widthUnit).roundToInt() - 1
    // Keyed so the same lambda is reused across recompositions.
    val onValueChange: (Float) -> Unit = remember(linearSpeed, width, min) {
        { linearSpeed.floatValue = width * it + min }
    }
    Box(contentAlignment = Alignment.TopStart) {
        // The robot gets only the value at release; dragging changes local state alone.
        Slider(value = value, onValueChange = onValueChange, steps = steps, onValueChangeFinished = { robot.onLinearSpeed(linearSpeed.floatValue) })
        Row(modifier = Modifier.fillMaxSize().align(Alignment.BottomStart), horizontalArrangement = Arrangement.SpaceBetween, verticalAlignment = Alignment.Top) {
            AdminSmallText("%.1f".format(min))
            AdminSmallText("%.1f".format(min + width))
        }
    }
}

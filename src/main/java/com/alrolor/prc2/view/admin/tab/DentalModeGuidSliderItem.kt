package com.alrolor.prc2.view.admin.tab

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material3.Slider
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier

import com.alrolor.prc2.view.admin.AdminSmallText
import com.alrolor.prc2.view.admin.AdminTabView

@Composable
internal fun LazyItemScope.DentalModeGuidSliderItem(
    state: MutableIntState,
    mode: AdminTabView.DentalMode,
) {
    val min = 30
    val width = 300
    val widthUnit = 10
    // Slider position 0..1 maps onto min..(min + width) seconds
    val value = (state.intValue - min) / width.toFloat()
    // 300 / 10 - 1 = 29 interior steps, giving 31 stops 10 seconds apart: 30, 40, ..., 330.
    val unitStep = (width / widthUnit) - 1

    Box(contentAlignment = Alignment.TopStart) {
        Slider(
            value = value,
            onValueChange = remember(state, width, min) {
                DentalModeGuidSliderValueChange(width, min, state)
            },
            steps = unitStep,
            onValueChangeFinished = remember(mode, state) {
                DentalModeGuidSliderValueChangeFinished(
                    mode,
                    state
                )
            }
        )

        // End labels under the slider show the range in seconds.
        Row(
            modifier = Modifier
                .fillMaxSize()
                .align(Alignment.BottomStart),
            horizontalArrangement = Arrangement.SpaceBetween,
            verticalAlignment = Alignment.Top,
        ) {
            AdminSmallText(min.toString())
            AdminSmallText((min + width).toString())
        }
    }
}

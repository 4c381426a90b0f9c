package com.alrolor.prc2.view.admin.tab

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material3.Slider
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableIntState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp

import com.alrolor.prc2.view.admin.AdminSmallText
import com.alrolor.prc2.view.admin.AdminTabView

import kotlin.math.roundToInt

class PatrolCountSlider(private val patrolCount: MutableIntState, private val adminTabView: AdminTabView.PromoteMode) : @Composable (LazyItemScope.() -> Unit) {

    @Composable
    override fun invoke(itemScope: LazyItemScope) {
        Box(contentAlignment = Alignment.Center) {

            // Range is 2..9 (min + width * widthUnit). steps = 7 / 1 - 1 = 6 interior stops, so
            // there are 8 selectable values, the same count passed to VerticalLines.
            val min = 2
            val width = 7
            val widthUnit = 1

            VerticalLines(8)

            // Rounding snaps the slider's float to the nearest stop, keeping the count an integer.
            // The state updates on every drag move, while the callback fires once.
            Slider(
                value = patrolCount.intValue.toFloat(),
                onValueChange = {
                    patrolCount.intValue = it.roundToInt()
                },
                modifier = Modifier.fillMaxSize(),
                valueRange = min.toFloat()..(min + width * widthUnit).toFloat(),
                steps = ((width / widthUnit) - 1),
                // The new count is reported only once dragging ends
                onValueChangeFinished = {
                    adminTabView.onPatrolCount(patrolCount.intValue)
                }
            )

            Row(
                modifier = Modifier.fillMaxSize().align(Alignment.BottomStart).padding(10.dp),
                horizontalArrangement = Arrangement.SpaceBetween,
                verticalAlignment = Alignment.Top
            ) {
                AdminSmallText(min.toString())
                AdminSmallText((min + width).toString())
            }
        }
    }
}

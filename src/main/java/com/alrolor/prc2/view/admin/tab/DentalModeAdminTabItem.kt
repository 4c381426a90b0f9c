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

internal class DentalModeAdminTabItem(
    private val callPatientListTimeoutSec: MutableIntState,
    private val adminTabView: AdminTabView.DentalMode,
) {
    @Composable
    fun LazyItemScope.invoke() {
        // 호출 타임아웃 범위: minSec ~ (minSec + width) 초, margin 단위
        val minSec = 60
        val width = 300
        val margin = 10
        // Slider steps counts only the stops between the two ends, so 300 / 10 - 1 = 29 gives 31
        // positions: 60 to 360 seconds in 10-second increments.
        val steps = width / margin - 1

        Box {
            // The position is the fraction of the range, so 120 seconds maps to (120 - 60) / 300 =
            // 0.2.
            Slider(
                value = (callPatientListTimeoutSec.value - minSec).toFloat() / width,
                onValueChange = remember(callPatientListTimeoutSec, width, minSec) {
                    { value ->
                        val currentValue = (value * width).toInt() + minSec
                        callPatientListTimeoutSec.value =
                            if (currentValue < minSec) {
                                minSec
                            } else {
                                // Rounds to the nearest multiple of margin, halves going up: 64
                                // becomes 60 and 65 becomes 70. coerceIn then keeps the result
                                // within 60..360.
                                if (currentValue % margin < (margin / 2)) {
                                    (currentValue / margin) * margin
                                } else {
                                    (currentValue / margin + 1) * margin
                                }.coerceIn(minSec, minSec + width)
                            }
                    }
                },
                steps = steps,
                onValueChangeFinished = remember(adminTabView, callPatientListTimeoutSec) {
                    {
                        // Saves only when the drag ends, while onValueChange just updates the
                        // local state.
                        adminTabView.adminViewModel.setCallPatientListTimeoutSeconds(
                            callPatientListTimeoutSec.value
                        )
                    }
                },
            )

            Row(
                modifier = Modifier
                    .fillMaxSize()
                    .align(Alignment.BottomStart),
                horizontalArrangement = Arrangement.SpaceBetween
            ) {
                AdminSmallText(
                    text = "$minSec",
                )
                AdminSmallText(
                    text = "${minSec + width}",
                )
            }
        }
    }
}

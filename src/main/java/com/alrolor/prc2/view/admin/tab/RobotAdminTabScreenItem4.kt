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
internal fun LazyItemScope.RobotAdminTabScreenItem4(
    angularSpeed: MutableFloatState,
    adminTabView: AdminTabView.Robot
) {
    val min = 0.1f
    val width = 3.0f
    // 3.0 / 0.1 gives 30 intervals, so steps is 29 inner stops and the slider snaps to 31 values,
    // 0.1 through 3.1.
    val widthUnit = 0.1f
    Box(
        contentAlignment = Alignment.TopStart
    ) {
        // The slider works on a 0..1 fraction of the range [min, min + width]
        Slider(
            value = (angularSpeed.floatValue - min) / width,
            onValueChange = remember(angularSpeed, width, min) {
                AngularSpeedChange(width, min, angularSpeed)
            },
            steps = (width / widthUnit).roundToInt() - 1,
            onValueChangeFinished = AngularSpeedFinished(adminTabView, angularSpeed)
        )
        // Both labels are pinned at the bottom of the Box, one at each end of the slider.
        Row(
            horizontalArrangement = Arrangement.SpaceBetween,
            verticalAlignment = Alignment.Top,
            modifier = Modifier
                .fillMaxSize()
                .align(Alignment.BottomStart)
        ) {
            // These labels come from min and width, so they follow any change to the range.
            AdminSmallText("%.1f".format(min))
            AdminSmallText("%.1f".format(min + width))
        }
    }
}

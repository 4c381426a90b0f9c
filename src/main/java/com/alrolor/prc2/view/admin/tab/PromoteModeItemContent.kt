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
import kotlin.math.roundToInt

/**
 * videoCount changes live while dragging, but adminTabView.setVideoPlayers is called only once,
 * when the drag ends.
 */
@Composable
internal fun LazyItemScope.PromoteModeItemContent(
    videoCount: MutableIntState,
    adminTabView: AdminTabView.PromoteMode,
) {
    val minCount = 1
    val countRange = 8
    // Slider steps = countRange / countStep - 1 = 7 inner stops, so its 9 positions give counts
    // 1..9; for example, position 0.5 gives 4 + 1 = 5.
    val countStep = 1

    Box {
        // Slider position 0..1 maps to minCount..minCount + countRange
        Slider(
            value = (videoCount.intValue - minCount).toFloat() / countRange,
            onValueChange = remember(videoCount, countRange, minCount) {
                { value: Float ->
                    videoCount.intValue = (value * countRange).roundToInt() + minCount
                }
            },
            steps = countRange / countStep - 1,
            onValueChangeFinished = {
                adminTabView.setVideoPlayers(videoCount.intValue)
            },
        )
        // These labels show the slider's end values, 1 and 9.
        Row(
            modifier = Modifier.fillMaxSize().align(Alignment.BottomStart),
            horizontalArrangement = Arrangement.SpaceBetween,
        ) {
            AdminSmallText(minCount.toString())
            AdminSmallText((minCount + countRange).toString())
        }
    }
}

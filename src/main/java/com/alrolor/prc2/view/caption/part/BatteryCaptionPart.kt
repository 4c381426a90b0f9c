/*
 * Keeps the battery caption in step with the robot's battery level and charging state, and draws
 * it as a percentage label, a battery icon with a fill bar, and a charging mark.
 * BatteryCaptionPart listens to both RobotManager values and asks for a refresh on each change.
 * getBatteryCaptionPartView then reads their current values into a BatteryCaptionPartView, which
 * BatteryCaptionPartScreen renders.
 */
package com.alrolor.prc2.view.caption.part

import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.wrapContentSize
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.LinearProgressIndicator
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.draw.scale
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import com.alrolor.prc2.R
import com.alrolor.prc2.data.RobotManager
import com.alrolor.prc2.data.task.PrcImage
import com.alrolor.prc2.data.task.PrcText
import com.alrolor.prc2.data.task.lp
import com.alrolor.prc2.data.task.lpToSp
import com.alrolor.prc2.view.caption.CaptionManager
import com.alrolor.prc2.view.caption.CaptionPart
import kotlinx.coroutines.MainScope
import kotlinx.coroutines.launch

class BatteryCaptionPart(captionManager: CaptionManager) : CaptionPart(captionManager) {

    /**
     * There are two separate collectors, so a change in either value alone triggers
     * updateCaptionPartView on the main thread.
     */
    init {
        MainScope().launch {
            RobotManager.batteryLevelSf.collect {
                updateCaptionPartView()
            }
        }

        MainScope().launch {
            RobotManager.isChargingSf.collect {
                updateCaptionPartView()
            }
        }
    }

    /**
     * Reads the current values rather than the collected ones; a null level shows as 0 and a null
     * charging flag as not charging.
     */
    fun getBatteryCaptionPartView(): BatteryCaptionPartView {
        return BatteryCaptionPartView(
            isShow,
            RobotManager.batteryLevelSf.value ?: 0,
            RobotManager.isChargingSf.value == true
        )
    }

}

@Composable
fun BatteryCaptionPartScreen(captionPartView: BatteryCaptionPartView) {
    Box(modifier = Modifier.lp(1760, 24, 70, 48), contentAlignment = Alignment.TopStart) {

        Box(modifier = Modifier.fillMaxSize(), contentAlignment = Alignment.CenterEnd) {
            PrcText(
                text = "${captionPartView.batteryLevel}%",
                color = if (captionPartView.batteryLevel >= 20) {
                    Color.White
                } else {
                    Color.Red
                },
                fontSize = 24.lpToSp(),
                fontWeight = FontWeight.Bold,
                overflow = TextOverflow.Visible,
                modifier = Modifier.wrapContentSize(),
            )
        }
    }
    // Later elements draw over earlier ones, so the icon lies under the fill bar and the charging
    // mark lies on top.
    PrcImage(
        resId = R.drawable.caption_battery,
        modifier = Modifier.lp(1844, 34, 56, 28),
    )
    Box(
        modifier = Modifier.lp(x = 1852, y = 38, 44, 20),
        contentAlignment = Alignment.TopStart,
    ) {
        // Mirrored horizontally so the bar fills from the right.
        Box(
            modifier = Modifier.fillMaxSize().scale(-1f, 1f),
            contentAlignment = Alignment.Center,
        ) {
            // Progress is the level over 100, so 45 gives 0.45. The transparent track leaves the
            // unfilled part undrawn. The bar is red at 20% and below.
            LinearProgressIndicator(
                progress = captionPartView.batteryLevel / 100f,
                color = if (captionPartView.batteryLevel > 20) Color.White else Color.Red,
                trackColor = Color.Transparent,
                modifier = Modifier
                    .fillMaxSize()
                    .clip(RoundedCornerShape(size = 1.dp))
                    .align(Alignment.Center),
            )
        }
    }
    // The charging mark is drawn only while charging, above the bar.
    if (captionPartView.isCharging) {
        PrcImage(
            resId = R.drawable.caption_charging,
            modifier = Modifier.lp(x = 1865, y = 38, 18, 20),
        )
    }
}

/*
 * Draws the caption bar. BaseCaptionScreen wraps any content in a black box that fills an outer
 * box laid out with lp. CaptionScreen composes each of the six part screens only when that part's
 * view has isShow set, in a fixed order.
 */
package com.alrolor.prc2.view.caption

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import com.alrolor.prc2.data.task.lp
import com.alrolor.prc2.view.caption.part.BatteryCaptionPartScreen
import com.alrolor.prc2.view.caption.part.CallPatientCaptionPartScreen
import com.alrolor.prc2.view.caption.part.ClockCaptionPartScreen
import com.alrolor.prc2.view.caption.part.LogoCaptionPartScreen
import com.alrolor.prc2.view.caption.part.NaviCaptionPartScreen
import com.alrolor.prc2.view.caption.part.OperationCaptionPartScreen

@Composable
fun BaseCaptionScreen(
    contents: @Composable () -> Unit,
) {
    Box(
        modifier = Modifier
            .lp(0, 0, 1920, 96)
    ) {
        // The inner box fills the outer one, so the black background covers the whole area given
        // to lp.
        Box(
            modifier = Modifier
                .fillMaxSize()
                .background(Color.Black)
        ) {
            contents()
        }
    }
}

/**
 * No layout container is added here, so the part screens are emitted directly into whatever the
 * caller provides, such as BaseCaptionScreen's contents.
 */
@Composable
fun CaptionScreen(
    captionView: CaptionView,
) {
    // A hidden part is left out of the composition entirely, so any state it remembered is dropped
    // and rebuilt when it shows again.
    if (captionView.naviCaptionPartView.isShow) {
        NaviCaptionPartScreen(captionView.naviCaptionPartView)
    }
    if (captionView.logoCaptionPartView.isShow) {
        LogoCaptionPartScreen(captionView.logoCaptionPartView)
    }
    if (captionView.batteryCaptionPartView.isShow) {
        BatteryCaptionPartScreen(captionView.batteryCaptionPartView)
    }
    if (captionView.clockCaptionPartView.isShow) {
        ClockCaptionPartScreen(captionView.clockCaptionPartView)
    }
    if (captionView.operationCheckerCaptionPartView.isShow) {
        OperationCaptionPartScreen(captionView.operationCheckerCaptionPartView)
    }
    if(captionView.callPatientCaptionPartView.isShow){
        CallPatientCaptionPartScreen(captionView.callPatientCaptionPartView)
    }
}

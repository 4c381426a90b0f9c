/*
 * Links the operation checker's state to the caption bar. A collector asks for a caption redraw on
 * each state emission. The getter copies the current visibility and open flag into view data. The
 * composable draws a rest icon while the checker is closed.
 */
package com.alrolor.prc2.view.caption.part

import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier

import com.alrolor.prc2.R
import com.alrolor.prc2.data.operation.OperationCheckerManager
import com.alrolor.prc2.data.task.PrcImage
import com.alrolor.prc2.data.task.lp
import com.alrolor.prc2.view.caption.CaptionManager
import com.alrolor.prc2.view.caption.CaptionPart

import kotlinx.coroutines.MainScope
import kotlinx.coroutines.launch

class OperationCheckerCaptionPart(captionManager: CaptionManager) : CaptionPart(captionManager) {

    init {
        // MainScope runs on the main dispatcher, so each redraw request is made from the UI
        // thread.
        MainScope().launch {
            // 상태 변화 감지
            OperationCheckerManager.stateSf.collect {
                CaptionManager.updateCaptionView()
            }
        }
    }

    // 구성용 데이터를 반환
    val operationCheckerCaptionPartView: OperationCheckerCaptionPartView
        get() {
            return OperationCheckerCaptionPartView(
                isShow = this.isShow,
                isOpen = (OperationCheckerManager.stateSf.value?.isOpen ?: false))
        }
}

@Composable
fun OperationCaptionPartScreen(operationPartView: OperationCheckerCaptionPartView) {

    // When the checker is open, the composable draws nothing.
    if(!operationPartView.isOpen) {
        // 휴식중
        PrcImage(
            resId = R.drawable.caption_rest,
            modifier = Modifier.lp(x = 1519, y = 25, width = 45, height = 45))
    }
}

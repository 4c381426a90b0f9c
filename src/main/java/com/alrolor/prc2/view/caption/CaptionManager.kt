/*
 * Collects six caption parts into one caption state and publishes it as a StateFlow. Each part is
 * built with a reference to this object, so it can call updateCaptionView when it changes.
 * updateCaptionView rebuilds a whole CaptionView through getCaptionView, taking a fresh view from
 * every part. A separate Boolean flow controls whether the caption as a whole is shown.
 */
package com.alrolor.prc2.view.caption

import com.alrolor.prc2.view.caption.part.BatteryCaptionPart
import com.alrolor.prc2.view.caption.part.CallPatientCaptionPart
import com.alrolor.prc2.view.caption.part.ClockCaptionPart
import com.alrolor.prc2.view.caption.part.LogoCaptionPart
import com.alrolor.prc2.view.caption.part.NaviCaptionPart
import com.alrolor.prc2.view.caption.part.OperationCheckerCaptionPart
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.update

// CaptionPart들을 관리하고,
// CaptionPart들이 변경되었을 때, 새로운 CaptionView를 내보낸다.
object CaptionManager {
    // CaptionPart 생성
    val naviCaptionPart = NaviCaptionPart(this)
    val logoCaptionPart = LogoCaptionPart(this)
    val batteryCaptionPart = BatteryCaptionPart(this)
    val clockCaptionPart = ClockCaptionPart(this)
    val operationCheckerCaptionPart = OperationCheckerCaptionPart(this)
    /**
     * These parts must stay declared above captionViewMsf, because object properties initialize in
     * declaration order and its initial value reads all six parts.
     */
    val callPatientCaptionPart = CallPatientCaptionPart(this)

    // CaptionView를 만드는 함수
    private fun getCaptionView(): CaptionView {
        // The operation checker view is read as a property, while the other five are built by
        // getter calls.
        return CaptionView(
            naviCaptionPartView = naviCaptionPart.getNaviCaptionPartView(),
            logoCaptionPartView = logoCaptionPart.getLogoCaptionPartView(),
            batteryCaptionPartView = batteryCaptionPart.getBatteryCaptionPartView(),
            clockCaptionPartView = clockCaptionPart.getClockCaptionPartView(),
            operationCheckerCaptionPartView = operationCheckerCaptionPart.operationCheckerCaptionPartView,
            callPatientCaptionPartView = callPatientCaptionPart.getCallPatientCaptionPartView(),
        )
    }

    // Caption을 Show할지 말지
    private val isShowMsf = MutableStateFlow(true)
    /**
     * Callers get a read-only view, so only setIsShow can change the flag.
     */
    val isShowSf: StateFlow<Boolean> = isShowMsf.asStateFlow()

    /**
     * update with a constant just replaces the value, and StateFlow emits nothing when the new
     * value equals the current one.
     */
    fun setIsShow(isShow: Boolean) = isShowMsf.update { isShow }

    // 모든 CaptionPart의 변경사항을 모아 만들어진 CaptionView
    private val captionViewMsf = MutableStateFlow(getCaptionView())
    val captionViewSf: StateFlow<CaptionView> = captionViewMsf.asStateFlow()

    // CaptionPart의 변경사항을 적용시키는 함수
    fun updateCaptionView() {
        // Each call snapshots every part, not only the part that changed; CaptionPart triggers it,
        // for example from its isShow setter.
        captionViewMsf.update { getCaptionView() }
    }
}

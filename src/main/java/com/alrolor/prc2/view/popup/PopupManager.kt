/*
 * Holds two independent app-wide states, whether a popup is shown and which popup view to display,
 * as mutable flows exposed read-only so only these setters change them.
 */
package com.alrolor.prc2.view.popup

import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.update

object PopupManager {
    private val isShowMsf = MutableStateFlow(false)
    val isShowSf: StateFlow<Boolean> = isShowMsf.asStateFlow()

    private val popupViewMsf = MutableStateFlow<PopupView?>(null)
    val popupViewSf: StateFlow<PopupView?> = popupViewMsf.asStateFlow()


    fun setIsShow(isShow: Boolean) {
        isShowMsf.update { isShow }
    }

    /**
     * Changing the view leaves the show flag untouched, and StateFlow emits nothing when the same
     * value is set again.
     */
    fun setPopupView(popupView: PopupView?) {
        popupViewMsf.update { popupView }
    }
}

/*
 * Shows a popup through PopupManager while the task runs: setPopupView installs the view and makes
 * it visible, and onEnd hides it.
 */
package com.alrolor.prc2.data.task

import com.alrolor.prc2.view.popup.PopupManager
import com.alrolor.prc2.view.popup.PopupView

abstract class PopupTask : Task() {
    fun setPopupView(popupView: PopupView) {
        PopupManager.setPopupView(popupView)
        PopupManager.setIsShow(true)
    }

    override fun onEnd() {
        PopupManager.setIsShow(false)
    }
}

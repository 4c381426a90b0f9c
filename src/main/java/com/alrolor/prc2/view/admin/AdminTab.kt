/*
 * Base class for admin tabs: show and hide call overridable hooks, and subclasses refresh the view
 * through the shared AdminManager.
 */
package com.alrolor.prc2.view.admin

abstract class AdminTab(
    private val adminManager: AdminManager
) {
    protected fun updateAdminTabView() { adminManager.updateAdminTabView() }

    fun show() { onShow() }
    open fun onShow() {}
    fun hide() { onHide() }
    open fun onHide() {}

    abstract val name: String
    abstract fun getAdminTabView(): AdminTabView
}

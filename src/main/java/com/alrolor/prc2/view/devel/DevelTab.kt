/*
 * Base for a developer tab. It keeps a capped log of messages and asks its DevelManager to redraw
 * whenever the log changes.
 */
package com.alrolor.prc2.view.devel

abstract class DevelTab(private val develManager: DevelManager) {

  protected val logList: MutableList<String> = mutableListOf()

  abstract val name: String
  protected fun updateDevelTabView() {
    develManager.updateDevelTabView()
  }

  fun log(msg: String) {
    logList.add(msg)
    // Keep the log bounded by dropping the oldest entry
    if (logList.size >= 100) {
      // The check runs after the add, so the 100th entry drops index 0 and the list stays at 99
      // entries.
      logList.removeAt(0)
    }

    updateDevelTabView()
  }

  abstract fun getDevelTabView(): DevelTabView
}

package com.alrolor.prc2.view.devel.tab

import com.alrolor.prc2.data.task.PrcCompose
import com.alrolor.prc2.view.devel.DevelManager
import com.alrolor.prc2.view.devel.DevelTab
import com.alrolor.prc2.view.devel.DevelTabView

class GeneralDevelTab(develManager: DevelManager): DevelTab(develManager) {
  override val name: String = "general"

  /**
   * Builds a fresh snapshot on each call; logArr is a copy, so later log calls leave a built view
   * unchanged.
   */
  override fun getDevelTabView(): DevelTabView {
    return DevelTabView.General(
      logArr = logList.toTypedArray(),
      isDebugBorder = PrcCompose.isDebugBorder,
      onIsDebugBorder = this::onIsDebugBorder
    )
  }

  /**
   * The flag lives in PrcCompose, so the view must be refreshed here to show it.
   */
  private fun onIsDebugBorder(enable: Boolean) {
    PrcCompose.isDebugBorder = enable
    updateDevelTabView()
  }
}

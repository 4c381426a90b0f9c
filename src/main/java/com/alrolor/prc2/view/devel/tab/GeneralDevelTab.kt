/*
 * Developer tab that shows the PrcCompose debug-border flag as a switch above its log.
 * getDevelTabView copies the log and the flag into a General snapshot. Toggling the switch calls
 * onIsDebugBorder, which writes the flag and asks for a redraw, so a fresh snapshot shows the new
 * state.
 */
package com.alrolor.prc2.view.devel.tab

import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.material3.Switch
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.graphics.Color
import com.alrolor.prc2.data.task.PrcCompose
import com.alrolor.prc2.view.devel.DevelLogScreen
import com.alrolor.prc2.view.devel.DevelManager
import com.alrolor.prc2.view.devel.DevelTab
import com.alrolor.prc2.view.devel.DevelTabView

class GeneralDevelTab(develManager: DevelManager): DevelTab(develManager) {
  override val name: String = "general"

  override fun getDevelTabView(): DevelTabView {
    return DevelTabView.General(
      logArr = logList.toTypedArray(),
      isDebugBorder = PrcCompose.isDebugBorder,
      onIsDebugBorder = this::onIsDebugBorder
    )
  }

  private fun onIsDebugBorder(enable: Boolean) {
    PrcCompose.isDebugBorder = enable
    // The switch only reflects the snapshot, so without this redraw it would keep showing the old
    // value.
    updateDevelTabView()
  }
}

// The border flag is stored at once; PrcCompose reads it into debugBorder when the app starts.
@Composable
fun GeneralDevelTabScreen(develTabView: DevelTabView.General) {
  Column {
    Row(verticalAlignment = Alignment.CenterVertically) {
      Text(text = "debug border", color = Color.White)
      // The checked state comes from the snapshot and changes only after the redraw requested in
      // onIsDebugBorder.
      Switch(checked = develTabView.isDebugBorder, onCheckedChange = develTabView.onIsDebugBorder)
    }
    DevelLogScreen(develTabView.logArr)
  }
}

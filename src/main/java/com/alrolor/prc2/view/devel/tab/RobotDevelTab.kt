/*
 * Developer tab that shows the robot service connection and status readings beside its log. Four
 * coroutines on the main scope collect RobotManager's status flows and request a redraw on each
 * value. getDevelTabView then reads the current flow values, together with the RobotApi connection
 * flags, into a Robot snapshot. RobotDevelTabScreen prints that snapshot as text.
 */
package com.alrolor.prc2.view.devel.tab

import androidx.compose.foundation.layout.Column
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.graphics.Color
import com.qualefen.coreservice.client.RobotApi
import com.alrolor.prc2.data.RobotManager
import com.alrolor.prc2.view.devel.DevelLogScreen
import com.alrolor.prc2.view.devel.DevelManager
import com.alrolor.prc2.view.devel.DevelTab
import com.alrolor.prc2.view.devel.DevelTabView
import kotlinx.coroutines.MainScope
import kotlinx.coroutines.launch

class RobotDevelTab(develManager: DevelManager): DevelTab(develManager) {

  // Refresh the view whenever any watched robot state changes
  init {
    // These call updateDevelTabView on the DevelManager type itself, not the protected method
    // inherited from DevelTab.
    MainScope().launch { RobotManager.isEmergencySf.collect { DevelManager.updateDevelTabView() } }
    MainScope().launch { RobotManager.isChargingSf.collect { DevelManager.updateDevelTabView() } }
    MainScope().launch { RobotManager.batteryLevelSf.collect { DevelManager.updateDevelTabView() } }
    MainScope().launch { RobotManager.isPersonSf.collect { DevelManager.updateDevelTabView() } }
  }

  override val name = "robot"

  override fun getDevelTabView(): DevelTabView {
    // The RobotApi flags are read on each call and not watched, so their changes appear only when
    // some other redraw happens.
    val robotApiInstance = RobotApi.getInstance()

    return DevelTabView.Robot(
      logArr = logList.toTypedArray(),
      isConnectedService = robotApiInstance.isApiConnectedService,
      isActive = robotApiInstance.isActive,
      isEmergency = RobotManager.isEmergencySf.value,
      isCharging = RobotManager.isChargingSf.value,
      batteryLevel = RobotManager.batteryLevelSf.value,
      isPerson = RobotManager.isPersonSf.value,
    )
  }
}

@Composable
fun RobotDevelTabScreen(develTabView: DevelTabView.Robot) {
  Column {
    with(develTabView) {
      Text(text = "connected service: $isConnectedService, active: $isActive", color = Color.White)
      // Any null reading prints as the word null in these templates.
      Text(text = "emergency: $isEmergency, charging: $isCharging, battery: $batteryLevel, person: $isPerson", color = Color.White)
      DevelLogScreen(logArr)
    }
  }
}

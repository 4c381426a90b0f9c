/*
 * Developer tab that shows the MQTT connection state and log, and lets the broker address be
 * edited and the connect loop restarted. On creation it collects four MqttManager flows and asks
 * DevelManager to rebuild the view on each emission. getDevelTabView snapshots those values and
 * the log into a DevelTabView.Mqtt. MqttDevelTabScreen renders that snapshot and sends the edited
 * ip and port back through onConnectLoop.
 */
package com.alrolor.prc2.view.devel.tab

import android.content.Context
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.material3.Button
import androidx.compose.material3.Text
import androidx.compose.material3.TextField
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalContext
import com.alrolor.prc2.data.mqtt.Mqtt
import com.alrolor.prc2.data.mqtt.MqttManager
import com.alrolor.prc2.view.devel.DevelLogScreen
import com.alrolor.prc2.view.devel.DevelManager
import com.alrolor.prc2.view.devel.DevelTab
import com.alrolor.prc2.view.devel.DevelTabView
import kotlinx.coroutines.MainScope
import kotlinx.coroutines.launch

class MqttDevelTab(develManager: DevelManager): DevelTab(develManager) {

  // Refresh the view whenever any watched mqtt state changes, as RobotDevelTab does
  init {
    // MainScope is not cancelled here, so these collectors last as long as the process. Each
    // StateFlow emits its current value when collection starts, which gives one immediate refresh.
    // While the overlay is hidden, an emission only republishes null.
    MainScope().launch { MqttManager.ipSf.collect { DevelManager.updateDevelTabView() } }
    MainScope().launch { MqttManager.portSf.collect { DevelManager.updateDevelTabView() } }
    MainScope().launch { MqttManager.connectLoopResultSf.collect { DevelManager.updateDevelTabView() } }
    MainScope().launch { MqttManager.isConnectionSf.collect { DevelManager.updateDevelTabView() } }
  }

  /**
   * The label shown on this tab's button.
   */
  override val name = "mqtt"

  /**
   * ip and port are the ones the running connect loop uses.
   */
  override fun getDevelTabView(): DevelTabView {
    // toTypedArray copies the log, so the view keeps the lines it was built with.
    return DevelTabView.Mqtt(
      logArr = logList.toTypedArray(),
      ip = MqttManager.ipSf.value,
      port = MqttManager.portSf.value,
      connectLoopResult = MqttManager.connectLoopResultSf.value,
      isConnection = MqttManager.isConnectionSf.value,
      onConnectLoop = this::onConnectLoop
    )
  }

  // The new address is persisted by MqttManager, then the loop restarts on it.
  private fun onConnectLoop(context: Context, ip: String, port: Int) {
    MqttManager.ip = ip
    MqttManager.port = port
    MqttManager.connectLoop(context)
  }
}

@Composable
fun MqttDevelTabScreen(develTabView: DevelTabView.Mqtt) {
  val context = LocalContext.current
  // The edited text is kept until the loop's ip or port changes.
  var ip by remember(develTabView.ip) { mutableStateOf(develTabView.ip) }
  // The port is held as text, so partial or non-numeric input can be typed.
  var port by remember(develTabView.port) { mutableStateOf(develTabView.port.toString()) }
  // Waiting and Connecting show elapsed over timeout seconds, e.g. Waiting(3/10); any other result
  // shows its toString.
  val connectLoopText = when (val result = develTabView.connectLoopResult) {
    is Mqtt.ConnectLoopResult.Waiting -> "Waiting(${result.elapsedSec}/${result.timeoutSec})"
    is Mqtt.ConnectLoopResult.Connecting -> "Connecting(${result.elapsedSec}/${result.timeoutSec})"
    else -> result.toString()
  }
  Column {
    Text(text = "connection: ${develTabView.isConnection}, connect loop: $connectLoopText", color = Color.White)
    Row {
      TextField(value = ip, onValueChange = { ip = it }, label = { Text("ip") })
      TextField(value = port, onValueChange = { port = it }, label = { Text("port") })
      // A port that does not parse, e.g. "80a", falls back to the loop's current port. The ip is
      // sent as typed.
      Button(onClick = { develTabView.onConnectLoop(context, ip, port.toIntOrNull() ?: develTabView.port) }) {
        Text(text = "connect")
      }
    }
    DevelLogScreen(develTabView.logArr)
  }
}

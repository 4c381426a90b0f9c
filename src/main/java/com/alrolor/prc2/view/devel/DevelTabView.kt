/*
 * A closed set of per-tab snapshots. Each tab builds one from its current state and callbacks, and
 * a composable that takes that subtype draws it.
 */
package com.alrolor.prc2.view.devel

import android.content.Context

sealed class DevelTabView {

  class General (
    val logArr: Array<String>,
    val isDebugBorder: Boolean,
    val onIsDebugBorder: (Boolean) -> Unit
  ): DevelTabView()

  class Mqtt (
    val logArr: Array<String>,
    val ip: String,
    val port: Int,
    val connectLoopResult: com.alrolor.prc2.data.mqtt.Mqtt.ConnectLoopResult,
    val isConnection: Boolean,
    val onConnectLoop: (Context, String, Int) -> Unit
  ): DevelTabView()

  /**
   * The nullable fields hold the RobotManager values as they are, so a missing reading reaches the
   * screen as null.
   */
  class Robot (
    val logArr: Array<String>,
    val isConnectedService: Boolean,
    val isActive: Boolean,
    val isEmergency: Boolean?,
    val isCharging: Boolean?,
    val batteryLevel: Int?,
    val isPerson: Boolean?
  ): DevelTabView()
}

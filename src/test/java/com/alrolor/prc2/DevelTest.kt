/*
 * Turns on the devel button from admin's Etc tab, then walks three devel tabs. The General tab is
 * checked for the start-up log, and its debug-border switch is checked as saved to the app's
 * preferences. The Robot tab is checked for the robot's state and its navigation log. The Mqtt tab
 * is made to reconnect, first to a closed port and then back to the broker. `view()` reads the
 * current tab view after each tab change, so every check sees the tab just selected.
 */
package com.alrolor.prc2

import android.content.Context
import android.content.SharedPreferences
import com.alrolor.prc2.data.mqtt.Mqtt
import com.alrolor.prc2.view.admin.AdminManager
import com.alrolor.prc2.view.admin.AdminTabView
import com.alrolor.prc2.view.devel.DevelManager
import com.alrolor.prc2.view.devel.DevelTabView
import com.alrolor.prc2.view.hidden.HiddenManager
import com.alrolor.prc2.view.scene.SceneView
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import java.net.ServerSocket

/** The devel layer, enabled in admin's Etc tab and opened from the hidden bottom-right tap. */
class DevelTest : AppTest() {
    /**
     * Clearing `robot.place` makes the launch begin away from the start place, so the navigation
     * entry checked in the Robot tab's log exists.
     */
    override fun settings(edit: SharedPreferences.Editor) {
        super.settings(edit)
        robot.place = null
    }

    /**
     * The cast is unchecked: the caller names the tab type it expects, and a wrong tab shows up as
     * a `ClassCastException` where the result is used.
     */
    private fun <T : DevelTabView> view(): T {
        @Suppress("UNCHECKED_CAST") return DevelManager.develTabViewSf.value as T
    }
    private val mqtt get() = view<DevelTabView.Mqtt>()

    @Test
    fun develTabsShowLogsAndStateAndTheMqttTabReconnects() {
        waitScene<SceneView.Home>(40_000) // after the move to the start place
        assertFalse(HiddenManager.hiddenViewSf.value.isDevelButtonShow)
        HiddenManager.hiddenViewSf.value.onAdmin()
        // Index 8 must be the Etc tab, as the cast on the next line requires.
        AdminManager.adminTabListViewSf.value.onSelTab(8)
        (AdminManager.adminTabViewSf.value as AdminTabView.Etc).onIsDevelButtonShow(true)
        // Closes the admin list so the hidden view's devel button can be used next.
        AdminManager.adminTabListViewSf.value.onIsShow(false)
        HiddenManager.hiddenViewSf.value.run { assertTrue(isDevelButtonShow); onDevel() }

        val general = view<DevelTabView.General>()
        // An exact list: only these two lifecycle entries may have been logged by this point.
        assertEquals(listOf("MainActivity::onCreate()", "MainActivity::onResume()"), general.logArr.toList())
        general.onIsDebugBorder(true)
        assertTrue(view<DevelTabView.General>().isDebugBorder)
        val prefs = app.getSharedPreferences(app.getString(R.string.app_name), Context.MODE_PRIVATE)
        // Both switches are stored in the preferences named after the app, under keys prefixed
        // with their class name.
        assertTrue(prefs.getBoolean("PrcCompose::isDebugBorder", false))
        assertTrue(prefs.getBoolean("HiddenManager::isDevelButtonShow", false))

        DevelManager.develTabListViewSf.value.onSelTab(1)
        view<DevelTabView.Robot>().run {
            // Values are compared in order: connected, active, emergency, charging, battery level.
            assertEquals(listOf(true, true, false, false, 80), listOf(isConnectedService, isActive, isEmergency, isCharging, batteryLevel))
            assertTrue(logArr.toList().toString(), "startNavigation::onResult(1, arrived)" in logArr)
        }

        DevelManager.develTabListViewSf.value.onSelTab(2)
        val port = mqtt.port
        assertEquals(Mqtt.ConnectLoopResult.Complete, mqtt.connectLoopResult)
        assertTrue(mqtt.isConnection)
        assertTrue(mqtt.logArr.any { it.startsWith("connectComplete(false, tcp://127.0.0.1:$port") })
        // A closed port: the loop waits to retry; back on the broker's port it connects and messages flow both ways.
        mqtt.onConnectLoop(app, "127.0.0.1", ServerSocket(0).use { it.localPort })
        waitFor("waiting to retry") { mqtt.connectLoopResult is Mqtt.ConnectLoopResult.Waiting }
        // The subscription count is taken before reconnecting, so `subscriptions + 1` waits for
        // the new subscription only.
        val subscriptions = Hosts.appSubscriptions
        mqtt.onConnectLoop(app, "127.0.0.1", port)
        waitFor("connected again") { mqtt.connectLoopResult == Mqtt.ConnectLoopResult.Complete && mqtt.isConnection }
        waitMqtt(subscriptions + 1)
        // The port of the last successful connect is saved in preferences under
        // "MqttManager::port".
        assertEquals(port, prefs.getInt("MqttManager::port", 0))
        // The received-message count before the call; `drop(sent)` then looks only at what the
        // clinic got after it.
        val sent = clinic.received.size
        clinic.callPatient("P0001", "진료실1")
        waitFor("the call in the mqtt log") { mqtt.logArr.any { it.startsWith("messageArrived(client/callPatientForTreatment") } }
        waitFor("the queue report at the clinic") { clinic.received.drop(sent).any { it.first == "server/setCallPatientDataState" } }
    }
}

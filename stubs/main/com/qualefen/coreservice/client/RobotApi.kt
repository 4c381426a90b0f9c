// Stand-in for the robot's SDK (a device), used off the robot (tests and the Robolectric start); on the robot the
// vendor's SDK takes its place. It keeps a small robot state: connection, battery, emergency stop, the place where the
// robot stands, and the map's place list, read from stubs/main/robot-map.txt (one name a line; the robot starts at the first).
package com.qualefen.coreservice.client

import android.content.Context
import com.qualefen.coreservice.client.actionbean.Pose
import com.qualefen.coreservice.client.listener.ActionListener
import com.qualefen.coreservice.client.listener.CommandListener
import java.io.File
import java.util.concurrent.CopyOnWriteArrayList
import java.util.concurrent.Executors
import java.util.concurrent.ScheduledFuture
import java.util.concurrent.TimeUnit

interface ApiListener {
    fun handleApiConnected()
    fun handleApiDisabled()
    fun handleApiDisconnected()
}

open class StatusListener {
    open fun onStatusUpdate(type: String?, data: String?) { }
}

private val timer = Executors.newSingleThreadScheduledExecutor { Thread(it, "robot-sdk-stand-in").apply { isDaemon = true } }

/** A command the robot answers on its own thread after [RobotApi.delayMs], or, if stopped first, through [onStop]. */
internal class Pending(private val onStop: () -> Unit, block: () -> Unit) {
    private val future: ScheduledFuture<*> = timer.schedule(block, RobotApi.delayMs, TimeUnit.MILLISECONDS)
    fun stop() { if (future.cancel(false)) onStop() }
}

class RobotApi private constructor() {
    private val places = File("stubs/main/robot-map.txt").takeIf { it.isFile }?.readLines()
        ?.map { it.trim() }?.filter { it.isNotEmpty() }?.map { Pose(it) } ?: emptyList()
    private val statusListeners = CopyOnWriteArrayList<Pair<String, StatusListener>>()
    private var navigation: Pending? = null
    private var charge: Pending? = null

    /** The place the robot stands at, null between places and on the charging pile. */
    @Volatile var place: String? = places.firstOrNull()?.name

    /** Test hooks: each change is reported to the status listeners, as the robot does. */
    @Volatile var batteryLevel = 80
        set(value) { field = value; report("status_battery") }
    @Volatile var isCharging = false
        set(value) { field = value; report("status_battery") }
    @Volatile var isEmergency = false
        set(value) { field = value; report("status_emergency") }

    @Volatile var isApiConnectedService = false
        private set
    // Callers read it both as a property and as a call.
    val isActive: Boolean @JvmName("isActiveProperty") get() = isApiConnectedService
    fun isActive() = isApiConnectedService

    /** Test hook: false keeps the service from connecting, as when the robot's core service is down. */
    @Volatile var isReachable = true

    fun connectServer(context: Context, listener: ApiListener) {
        isApiConnectedService = isReachable
        if (isReachable) listener.handleApiConnected()
    }

    // The robot's own battery and emergency handling; the stand-in has none to turn off.
    fun disableBattery() { }
    fun disableEmergency() { }

    private fun status(type: String) = when (type) {
        "status_battery" -> "{\"level\":$batteryLevel,\"isCharging\":$isCharging}"
        "status_emergency" -> if (isEmergency) "1" else "0"
        else -> null
    }

    private fun report(type: String) = statusListeners.filter { it.first == type }.forEach { it.second.onStatusUpdate(type, status(type)) }

    fun registerStatusListener(type: String, listener: StatusListener) { statusListeners += type to listener }

    fun getRobotStatus(type: String, listener: StatusListener) = listener.onStatusUpdate(type, status(type))

    fun getEmergencyStatus(reqId: Int, listener: CommandListener) = listener.onResult(1, status("status_emergency"), null)

    fun startNaviToAutoChargeAction(reqId: Int, timeout: Long, listener: ActionListener): Int {
        stopAutoChargeAction(reqId, true)
        place = null
        charge = Pending({ listener.onError(-1, "stopped", null) }) {
            isCharging = true
            listener.onResult(1, "charging", null)
        }
        return 0
    }

    fun stopAutoChargeAction(reqId: Int, isResetHW: Boolean) { charge?.stop() }

    fun leaveChargingPile(reqId: Int, speed: Float, distance: Float, listener: CommandListener): Int {
        Pending({ }) {
            isCharging = false
            listener.onResult(1, "left", null)
        }
        return 0
    }

    fun getPlaceList(): List<Pose> = places

    fun isRobotInlocations(placeName: String, range: Double) = place == placeName

    fun startNavigation(reqId: Int, destination: String, coordinateDeviation: Double, time: Long,
                        linearSpeed: Double, angularSpeed: Double, listener: ActionListener): Int {
        stopNavigation(reqId)
        if (places.none { it.name == destination }) {
            listener.onError(-1, "no place $destination on the map", null)
            return 0
        }
        place = null
        navigation = Pending({ listener.onError(-1, "stopped", null) }) {
            place = destination
            listener.onResult(1, "arrived", null)
        }
        return 0
    }

    fun stopNavigation(reqId: Int) { navigation?.stop() }

    companion object {
        private val instance = RobotApi()
        @JvmStatic fun getInstance() = instance

        /** How long a navigation, charge, leaving the pile or a speech takes (test hook). */
        @Volatile var delayMs = 1500L
    }
}

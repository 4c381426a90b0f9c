package com.alrolor.prc2

import android.app.Application
import android.content.Context
import android.content.SharedPreferences
import android.os.Looper
import androidx.test.core.app.ApplicationProvider
import com.alrolor.prc2.data.mqtt.MqttManager
import com.alrolor.prc2.view.popup.PopupManager
import com.alrolor.prc2.view.popup.PopupView
import com.alrolor.prc2.view.scene.SceneManager
import com.alrolor.prc2.view.scene.SceneView
import com.qualefen.coreservice.client.RobotApi
import org.junit.After
import org.junit.Before
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowChoreographer
import java.net.ServerSocket
import java.time.Duration

/**
 * Starts the whole app as the launcher does (broker, clinic-server stand-in, robot stand-in, MainActivity) with the
 * main looper's clock following real time. Each test class runs in a JVM of its own (surefire reuseForks=false):
 * the app's objects and their loops live as long as the process, as on the robot.
 */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w1920dp-h1080dp-land-mdpi")
abstract class AppTest {
    protected val app: Application get() = ApplicationProvider.getApplicationContext()
    protected val robot: RobotApi get() = RobotApi.getInstance()
    protected lateinit var clinic: ClinicServer
    protected lateinit var controller: ActivityController<MainActivity>
    private val brokerPort = ServerSocket(0).use { it.localPort }

    /** Settings as an earlier admin session left them; by default the schedule is always open. */
    open fun settings(edit: SharedPreferences.Editor) {
        edit.putInt("ScheduleChecker::schedule", 1)
    }

    @Before
    fun startApp() {
        RobotApi.delayMs = 300L
        Hosts.startBroker(brokerPort)
        app.getSharedPreferences(app.getString(R.string.app_name), Context.MODE_PRIVATE).edit()
            .putInt("MqttManager::port", brokerPort).also { settings(it) }.commit()
        clinic = ClinicServer("tcp://127.0.0.1:$brokerPort").start()
        Hosts.prepare(app)
        ShadowChoreographer.setPaused(true)
        ShadowChoreographer.setFrameDelay(Duration.ofMillis(16))
        controller = Robolectric.buildActivity(MainActivity::class.java).setup()
        last = System.nanoTime() // the looper's clock follows real time from here
    }

    @After
    fun stopApp() {
        controller.pause().stop().destroy()
        runFor(200)
        clinic.stop()
        Hosts.stopBroker()
    }

    /** Runs the main looper in real time for [ms]. */
    fun runFor(ms: Long) {
        val end = System.currentTimeMillis() + ms
        while (System.currentTimeMillis() < end) step()
    }

    private var last = System.nanoTime()
    private fun step() {
        Thread.sleep(10)
        val now = System.nanoTime()
        // At most half a second at once: a slow step (a first frame drawn under load) doesn't skip a short countdown.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofNanos(minOf(now - last, 500_000_000)))
        last = now
    }

    /** Runs the main looper in real time until [value] gives non-null (or true), at most [timeoutMs]. */
    fun <T : Any> waitFor(what: String, timeoutMs: Long = 20_000, value: () -> T?): T {
        val end = System.currentTimeMillis() + timeoutMs
        while (true) {
            value()?.takeIf { it != false }?.let { return it }
            check(System.currentTimeMillis() < end) {
                "timed out waiting for $what; scene ${SceneManager.sceneViewSf.value}, popup ${PopupManager.popupViewSf.value}"
            }
            step()
        }
    }

    /** Waits until the app's MQTT client is connected and the broker holds its [subscriptions]th subscription. */
    fun waitMqtt(subscriptions: Int = 1) {
        waitFor("MQTT subscribed") { MqttManager.isConnectionSf.value && Hosts.appSubscriptions >= subscriptions }
    }

    inline fun <reified T : SceneView> waitScene(timeoutMs: Long = 20_000): T =
        waitFor(T::class.java.simpleName, timeoutMs) { SceneManager.sceneViewSf.value as? T }

    inline fun <reified T : PopupView> waitPopup(timeoutMs: Long = 20_000): T =
        waitFor(T::class.java.simpleName, timeoutMs) { PopupManager.popupViewSf.value.takeIf { PopupManager.isShowSf.value } as? T }
}

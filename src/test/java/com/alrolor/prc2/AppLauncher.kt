package com.alrolor.prc2

import android.app.Application
import android.content.Context
import android.graphics.Bitmap
import android.os.Looper
import androidx.core.view.drawToBitmap
import androidx.test.core.app.ApplicationProvider
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.GraphicsMode
import org.robolectric.shadows.ShadowChoreographer
import java.io.File
import java.net.ServerSocket
import java.time.Duration

/**
 * Starts the app under Robolectric, with the broker, the clinic-server stand-in and the update servers, and lets it
 * run; not a test (its name is outside surefire's default includes, so `mvn test` skips it):
 *   mvn test -Dtest=AppLauncher [-Dlaunch.seconds=10] [-Dlaunch.shots=5] [-Dlaunch.qualifiers=w1920dp-h1080dp-land-mdpi]
 *     [-Dlaunch.open]   (the schedule setting at "always open", as the admin tab sets it; the app's default is closed)
 * Screenshots go to target/launch/. The update servers serve stubs/update-server/ on free ports, and the app's update
 * settings point at them.
 */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class AppLauncher {
    @Test
    fun launch() {
        val seconds = System.getProperty("launch.seconds", "10").toLong()
        val shots = System.getProperty("launch.shots", "5").toInt()
        RuntimeEnvironment.setQualifiers(System.getProperty("launch.qualifiers", "w1920dp-h1080dp-land-mdpi"))
        Hosts.startBroker()
        val clinic = ClinicServer().start()
        val app = ApplicationProvider.getApplicationContext<Application>()
        val (ftpPort, httpPort) = List(2) { ServerSocket(0).use { it.localPort } }
        Hosts.startUpdateServers(File("stubs/update-server"), "download", "<FTP_PASSWORD>", ftpPort, httpPort)
        app.getSharedPreferences(app.getString(R.string.app_name), Context.MODE_PRIVATE).edit().apply {
            for (manager in listOf("UpdateManager", "ResourceUpdateManager")) {
                putString("$manager::hostName", "127.0.0.1")
                putInt("$manager::ftpPort", ftpPort)
                putInt("$manager::httpPort", httpPort)
            }
            if (System.getProperty("launch.open") != null) putInt("ScheduleChecker::schedule", 1)
        }.commit()
        Hosts.prepare(app)
        // By default Robolectric runs Choreographer frames without moving its clock, so an endless animation
        // makes the looper's idle() spin for ever: frames now come every 16 ms of the looper's clock.
        ShadowChoreographer.setPaused(true)
        ShadowChoreographer.setFrameDelay(Duration.ofMillis(16))
        val activity = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        val looper = shadowOf(Looper.getMainLooper())
        val out = File("target/launch").apply { mkdirs() }
        val start = System.nanoTime()
        var last = start
        var shot = 0
        while (true) {
            Thread.sleep(16)
            val now = System.nanoTime()
            looper.idleFor(Duration.ofNanos(now - last)) // the main looper's clock follows real time
            last = now
            val elapsed = Duration.ofNanos(now - start)
            if (shot < shots && elapsed.toMillis() >= shot * seconds * 1000 / shots) {
                val file = File(out, "shot-%02d-%05dms.png".format(shot++, elapsed.toMillis()))
                file.outputStream().use { activity.window.decorView.drawToBitmap().compress(Bitmap.CompressFormat.PNG, 100, it) }
                println("AppLauncher: saved $file")
            }
            if (elapsed.seconds >= seconds) break
        }
        clinic.stop()
        Hosts.stopUpdateServers()
        Hosts.stopBroker()
    }
}

/*
 * Runs the app to its home scene and checks that each caption part follows outside changes. The
 * logo follows a file written to external storage, the battery part follows the level and charging
 * flag set on `robot`, and the clock moves forward on its own. The back button shows only while
 * the about scene is up. The operation icon closes under an always-closed schedule, and the call
 * counter counts patient calls arriving over MQTT. Each check reads the caption view again from
 * `CaptionManager.captionViewSf`, and most of them poll with `waitFor`.
 */
package com.alrolor.prc2

import android.os.Environment
import com.alrolor.prc2.data.mqtt.MqttManager
import com.alrolor.prc2.data.operation.OperationCheckerManager
import com.alrolor.prc2.data.operation.ScheduleChecker
import com.alrolor.prc2.view.caption.CaptionManager
import com.alrolor.prc2.view.scene.SceneView
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.eclipse.paho.client.mqttv3.MqttClient
import org.eclipse.paho.client.mqttv3.MqttMessage
import org.eclipse.paho.client.mqttv3.persist.MemoryPersistence
import org.junit.Test
import java.io.File

class CaptionTest : ScreenTest() {
    /**
     * A getter, so each use reads the state flow's current caption view rather than one captured
     * when the test began.
     */
    private val caption get() = CaptionManager.captionViewSf.value

    @Test
    fun captionShowsLogoBatteryClockBackButtonRestIconAndCallCount() {
        val home = waitScene<SceneView.Home>(30_000)
        assertFalse(caption.logoCaptionPartView.isLogoImage)
        // `mkdirs()` on the parent first, so the write works even when the `prc2` folder does not
        // exist yet; the bytes come from the stub update server's resource folder.
        File(Environment.getExternalStorageDirectory(), "prc2/logo.png").apply { parentFile!!.mkdirs() }
            .writeBytes(File("stubs/update-server/mini/tm/prc/resource/clinic1/logo.png").readBytes())
        robot.batteryLevel = 55
        robot.isCharging = true
        waitFor("logo file and battery") {
            caption.logoCaptionPartView.isLogoImage && caption.batteryCaptionPartView.let { it.batteryLevel == 55 && it.isCharging }
        }
        // The on-screen text is checked apart from the view state, which shows that the level
        // reached the composed screen too.
        waitFor("battery text") { "55%" in screenTexts() }
        val time = caption.clockCaptionPartView.localDateTime
        // Keeps a snapshot and waits for a later value, which shows that the clock advances rather
        // than just being set once.
        waitFor("clock ticks") { caption.clockCaptionPartView.localDateTime > time }

        assertFalse(caption.naviCaptionPartView.isShow)
        home.onAbout(1)
        waitScene<SceneView.About>()
        waitFor("back button") { caption.naviCaptionPartView.isShow }
        caption.naviCaptionPartView.onBack()
        waitScene<SceneView.Home>()
        assertFalse(caption.naviCaptionPartView.isShow)

        assertTrue(caption.operationCheckerCaptionPartView.isOpen)
        OperationCheckerManager.scheduleChecker.schedule = ScheduleChecker.Schedule.ALWAYS_CLOSE
        waitFor("rest icon") { !caption.operationCheckerCaptionPartView.isOpen }
        waitScene<SceneView.OpenShowClose>()
        // MQTT must be ready before the clinic publishes, or the first call has nothing to count
        // it.
        waitMqtt()
        clinic.callPatient("P0001", "진료실1")
        waitFor("call count") { caption.callPatientCaptionPartView.count == 1 }
        // A second client, "caller", publishes nine notices straight to the app's topic; each
        // field is its key plus the loop index, e.g. `"patId":"patId0"` … `"patId8"`, so the nine
        // calls all differ.
        MqttClient("tcp://127.0.0.1:${MqttManager.port}", "caller", MemoryPersistence()).apply { connect() }.run {
            repeat(9) { val notice = listOf("patId", "patNm", "deptCd", "deptNm", "chairCd", "chairNm", "drCd", "drNm", "posCd", "posNm", "patHp")
                .joinToString(",") { key -> "\"$key\":\"$key$it\"" }
                publish("client/callPatientForTreatment", MqttMessage("{\"notice\":{$notice}}".toByteArray()))
            }
            disconnect()
        }
        // One clinic call plus nine published ones makes 10, more than nine, so the badge text is
        // "9+".
        waitFor("9+ badge") { caption.callPatientCaptionPartView.count == 10 && "9+" in screenTexts() }
    }
}

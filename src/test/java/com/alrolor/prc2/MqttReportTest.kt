/*
 * `RestingAppTest` starts the app with a closed schedule and a 6 s call-list timeout, and adds
 * helpers that read what the clinic received. `waitQueueState` matches the latest queue report
 * against a pattern. `MqttReportTest` checks that a call and its removal are both reported.
 * `MqttQueueRulesTest` checks that a duplicate name is refused with a message and that removal
 * works by name. It also checks that calls keep arriving after a reconnect from the devel tab, and
 * that old calls expire.
 */
package com.alrolor.prc2

import android.content.SharedPreferences
import com.alrolor.prc2.data.mqtt.MqttEventManager
import com.alrolor.prc2.data.mqtt.MqttManager
import com.alrolor.prc2.view.devel.DevelManager
import com.alrolor.prc2.view.devel.DevelTabView
import org.junit.Assert.assertTrue
import org.junit.Test

/** The robot rests (closed schedule), so nothing takes the called patients out of the queue. */
abstract class RestingAppTest : AppTest() {
    /**
     * The base settings are replaced, not extended: schedule 0 plus a 6 s call-list timeout, so
     * queued calls expire within the test.
     */
    override fun settings(edit: SharedPreferences.Editor) {
        edit.putInt("ScheduleChecker::schedule", 0)
        edit.putInt("DentalModeManager::Guide::callPatientListTimeoutSec", 6)
    }

    /**
     * Values of `key` in the messages the clinic got on `server/<id>`, in arrival order.
     */
    fun sent(id: String, key: String) = clinic.received.filter { it.first == "server/$id" }.map { it.second[key].asString }

    fun waitQueueState(regex: String) = waitFor("queue state $regex") {
        // "T" in the pattern becomes a `hh:mm:ss` time, so `1;\(김민수,진료실1,T\),` matches
        // `1;(김민수,진료실1,09:15:02),`. Before any report, `lastOrNull` is null and the wait goes on.
        sent("setCallPatientDataState", "state").lastOrNull()?.matches(Regex(regex.replace("T", "\\d\\d:\\d\\d:\\d\\d")))
    }
}

class MqttReportTest : RestingAppTest() {
    @Test
    fun callsAndRemovalsAreReportedAsTheQueueState() {
        waitMqtt()
        clinic.callPatient("P0001", "진료실1")
        waitQueueState("""1;\(김민수,진료실1,T\),""")
        clinic.removeCallPatient("김민수")
        waitQueueState("0;")
    }
}

class MqttQueueRulesTest : RestingAppTest() {
    /** Duplicate names are refused with a message, removal goes by name, calls expire, and a reconnect keeps them coming. */
    @Test
    fun queueRefusesDuplicatesRemovesByNameAndExpiresOldCalls() {
        waitMqtt()
        clinic.callPatient("P0001", "진료실1")
        clinic.callPatient("P0002", "진료실1")
        waitQueueState("""2;\(김민수,진료실1,T\),\(박지영,진료실1,T\),""")
        // The same patient called again to another room counts as a duplicate by name.
        clinic.callPatient("P0001", "진료실2")
        val dup = waitFor("duplicate message") { sent("sendMessage", "content").firstOrNull() }
        // The refusal message names the patient and gives the current queue size, 2.
        assertTrue(dup, dup.contains("[김민수]님 중복 접수") && dup.contains("대기콜 갯수(2)"))
        clinic.removeCallPatient("김민수")
        waitQueueState("""1;\(박지영,진료실1,T\),""")

        val subscriptions = Hosts.appSubscriptions
        (DevelManager.mqttDevelTab.getDevelTabView() as DevelTabView.Mqtt).onConnectLoop(app, "127.0.0.1", MqttManager.port)
        waitMqtt(subscriptions + 1)
        clinic.callPatient("P0003", "진료실1")
        waitQueueState("""2;\(박지영,진료실1,T\),\(정하늘,진료실1,T\),""")

        // Left alone, both remaining calls pass the 6 s timeout, which empties the queue and sends
        // one expiry message for each.
        waitQueueState("0;")
        waitFor("two expiry messages") { sent("sendMessage", "title").count { it == "콜 삭제됌" } == 2 }
        assertTrue(MqttEventManager.callPatientDataArr.isEmpty())
    }
}

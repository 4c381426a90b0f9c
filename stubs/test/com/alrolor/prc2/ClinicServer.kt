// Stand-in for the clinic server (not to be had here): a plain MQTT client that answers the robot's requests
// from the patient file stubs/clinic-patients.json, records what it is sent, and calls or removes patients on command.
package com.alrolor.prc2

import com.google.gson.JsonArray
import com.google.gson.JsonObject
import com.google.gson.JsonParser
import org.eclipse.paho.client.mqttv3.MqttClient
import org.eclipse.paho.client.mqttv3.MqttMessage
import org.eclipse.paho.client.mqttv3.persist.MemoryPersistence
import java.io.File
import java.util.concurrent.CopyOnWriteArrayList

class ClinicServer(uri: String = "tcp://127.0.0.1:1883", dataFile: File = File("stubs/clinic-patients.json")) {
    /** Every request the robot sent: topic "server/<id>" and its "request" object. */
    val received = CopyOnWriteArrayList<Pair<String, JsonObject>>()
    private val patients = JsonParser.parseString(dataFile.readText()).asJsonObject["patients"].asJsonArray.map { it.asJsonObject }
    private val client = MqttClient(uri, "clinic-server", MemoryPersistence())

    fun start() = apply {
        client.connect()
        client.subscribe("server/#", 1) { topic, message ->
            val request = JsonParser.parseString(message.toString()).asJsonObject["request"].asJsonObject
            received += topic to request
            answer(topic.removePrefix("server/"), request)
        }
    }

    fun stop() {
        if (client.isConnected) client.disconnect()
        client.close()
    }

    private fun patient(patId: String) = patients.firstOrNull { it["patId"].asString == patId }

    private fun answer(id: String, request: JsonObject) {
        val reply = JsonObject()
        when (id) {
            "getReservation" -> {
                val found = patients.filter { it["patHp"].asString.endsWith(request["hpNo"].asString) }
                reply.ok().add("response", JsonObject().apply { add("reservationArr", found.fold(JsonArray()) { arr, p ->
                    arr.apply { add(p.pick("patId", "patNm", "birthYmd", "drCd", "drNm")) } }) })
            }
            "checkPatient" -> {
                val p = patient(request["patId"].asString)
                if (p == null) reply.fail("등록되지 않은 환자입니다.")
                else reply.ok().add("response", JsonObject().apply { add("checkPatientArr", JsonArray().apply { add(p.pick("patId", "patNm", "patDob", "patHp")) }) })
            }
            "addRetreatment" -> if (patient(request["patId"].asString) == null) reply.fail("등록되지 않은 환자입니다.") else reply.ok()
            "changePatientForTreatment" -> reply.ok()
            else -> return
        }
        publish("client/$id", reply)
    }

    /** Calls the patient [patId] to the chair at the place [posCd] (client/callPatientForTreatment). */
    fun callPatient(patId: String, posCd: String, posNm: String = posCd) {
        val p = patient(patId) ?: error("no patient $patId")
        val notice = p.pick("patId", "patNm", "deptCd", "deptNm", "chairCd", "chairNm", "drCd", "drNm", "patHp").apply {
            addProperty("posCd", posCd)
            addProperty("posNm", posNm)
        }
        publish("client/callPatientForTreatment", JsonObject().apply { add("notice", notice) })
    }

    /** Cancels the calls of the patient named [patNm] (client/removeCallPatient). */
    fun removeCallPatient(patNm: String) =
        publish("client/removeCallPatient", JsonObject().apply { add("notice", JsonObject().apply { addProperty("patNm", patNm) }) })

    private fun publish(topic: String, body: JsonObject) =
        client.publish(topic, MqttMessage(body.toString().toByteArray()).apply { qos = 1 })

    private fun JsonObject.ok() = apply { addProperty("result", "OK"); addProperty("message", "") }
    private fun JsonObject.fail(message: String) = apply { addProperty("result", "FAIL"); addProperty("message", message) }
    private fun JsonObject.pick(vararg keys: String) = JsonObject().also { o -> keys.forEach { o.addProperty(it, this[it].asString) } }
}

/*
 * Wraps one Mqtt client in a singleton that keeps the broker ip and port in ProfileManager and
 * builds request envelopes. Each send method fills a request JSON object and passes it to
 * sendRequest. sendRequest adds an id, a random correlation id and a timestamp, then publishes the
 * result to the topic "server/<name>". Connection state and incoming messages come straight from
 * the client's Sf and sharedFlow properties. connectLoop reads the current settings at call time,
 * so later changes to ip or port apply only to later calls.
 */
package com.alrolor.prc2.data.mqtt

import android.content.Context
import com.alrolor.prc2.data.ProfileManager
import com.google.gson.JsonObject
import java.time.LocalDateTime
import java.time.format.DateTimeFormatter
import java.util.UUID

object MqttManager {
    private val mqtt = Mqtt()

    private const val CLASS_NAME = "MqttManager::"
    private const val IP_KEY = CLASS_NAME + "ip"
    private const val PORT_KEY = CLASS_NAME + "port"

    /**
     * The setter saves the new value to ProfileManager before updating the field, so it survives a
     * restart; the first value is read through getPutString with a default of 127.0.0.1.
     */
    var ip = ProfileManager.getPutString(IP_KEY, "127.0.0.1")
        set(value) { ProfileManager.putString(IP_KEY, value); field = value }
    var port = ProfileManager.getPutInt(PORT_KEY, 1883)
        set(value) { ProfileManager.putInt(PORT_KEY, value); field = value }
    /**
     * These three settings live only in memory, unlike ip and port, and are passed to connectLoop
     * on each call.
     */
    var connectionTimeout = 3
    var keepAliveInterval = 60
    var waitingTimeoutSec = 60

    val isConnectionSf get() = mqtt.isConnectionSf
    val ipSf get() = mqtt.ipSf
    val portSf get() = mqtt.portSf
    val connectLoopResultSf get() = mqtt.connectLoopResultSf
    val sharedFlow get() = mqtt.sharedFlow

    fun connectLoop(context: Context) = mqtt.connectLoop(context, ip, port, connectionTimeout, keepAliveInterval, waitingTimeoutSec)

    /**
     * If "result" or "message" is absent, the lookup yields null and asString throws instead of
     * returning a default.
     */
    fun parseResponseHead(rootJsonObj: JsonObject) : ResponseHead {
        val result = rootJsonObj["result"].asString
        val message = rootJsonObj["message"].asString
        return ResponseHead(result, message)
    }

    /**
     * The topic and the envelope id share the request name; for example, "checkPatient" publishes
     * to "server/checkPatient" with id "request/checkPatient". The timestamp is local time at
     * second precision with no zone.
     */
    private suspend fun sendRequest(id: String, requestJsonObj: JsonObject) =
        mqtt.publish("server/$id", JsonObject().apply {
            addProperty("id", "request/$id")
            addProperty("correlationId", UUID.randomUUID().toString())
            addProperty("timestamp", LocalDateTime.now().format(DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss")))
            add("request", requestJsonObj)
        }.toString())

    suspend fun sendGetReservation(hpNo: String) = sendRequest("getReservation", JsonObject().apply {
        addProperty("hpNo", hpNo)
    })
    suspend fun sendCheckPatient(patId: String) = sendRequest("checkPatient", JsonObject().apply {
        addProperty("patId", patId)
    })
    suspend fun sendAddRetreatment(patId: String) = sendRequest("addRetreatment", JsonObject().apply {
        addProperty("patId", patId)
    })
    /**
     * Only the patient, department, chair and doctor fields are sent; time, posCd, posNm and patHp
     * are left out.
     */
    suspend fun sendChangePatientForTreatment(callPatientData: CallPatientData) = sendRequest("changePatientForTreatment", JsonObject().apply {
        addProperty("patId", callPatientData.patId)
        addProperty("patNm", callPatientData.patNm)
        addProperty("deptCd", callPatientData.deptCd)
        addProperty("deptNm", callPatientData.deptNm)
        addProperty("chairCd", callPatientData.chairCd)
        addProperty("chairNm", callPatientData.chairNm)
        addProperty("drCd", callPatientData.drCd)
        addProperty("drNm", callPatientData.drNm)
    })
    suspend fun sendSendMessage(title: String, content: String) = sendRequest("sendMessage", JsonObject().apply {
        addProperty("title", title)
        addProperty("content", content)
    })
    suspend fun sendSetRobotState(state: String) = sendRequest("setRobotState", JsonObject().apply {
        addProperty("state", state)
    })
    suspend fun sendSetCallPatientDataState(state: String) = sendRequest("setCallPatientDataState", JsonObject().apply {
        addProperty("state", state)
    })

    class ResponseHead(val result: String, val message: String)
    /**
     * Every field has a default, so an empty instance can be built; time defaults to the moment of
     * construction.
     */
    data class CallPatientData(
        val time: LocalDateTime = LocalDateTime.now(),
        val patId: String = "",
        val patNm: String = "",
        val deptCd: String = "",
        val deptNm: String = "",
        val chairCd: String = "",
        val chairNm: String = "",
        val drCd: String = "",
        val drNm: String = "",
        val posCd: String = "",
        val posNm: String = "",
        val patHp: String = "",
    )
    class ReservationData(val phoneNumber: String = "", val reservationItemArr: Array<ReservationItemData> = arrayOf())
    class ReservationItemData(val patId: String, val patNm: String, val birthYmd: String, val drCd: String, val drNm: String)
    class CheckPatientData(val patId: String, val patNm: String, val patDob: String, val patHp: String)
}

/*
 * Keeps an in-memory queue of patient calls received over MQTT and publishes the queue's state
 * back through MqttManager. An init-started collector adds calls from
 * "client/callPatientForTreatment", skipping names already queued, and removes calls named in
 * "client/removeCallPatient". A once-a-second loop drops calls older than the Guide timeout and
 * republishes the state if 30 seconds pass without a publish. Consumers take calls in arrival
 * order with popCallPatientData, and every change to the queue publishes a fresh state string.
 */
package com.alrolor.prc2.data.mqtt

import com.alrolor.prc2.data.mode.DentalModeManager
import com.google.gson.JsonParser
import java.time.LocalDateTime
import java.time.format.DateTimeFormatter
import kotlinx.coroutines.MainScope
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

object MqttEventManager {
    /**
     * Waiting calls in arrival order; new calls are appended, so index 0 is always the oldest.
     */
    private val callPatientDataList = mutableListOf<MqttManager.CallPatientData>()
    /**
     * Each read builds a new array, so callers iterate a snapshot that later queue changes do not
     * touch.
     */
    val callPatientDataArr get() = callPatientDataList.toTypedArray()
    /**
     * Throws NoSuchElementException when the queue is empty, so callers should check
     * callPatientDataArr first; the head is copied before removal and the new state is published.
     */
    fun popCallPatientData(): MqttManager.CallPatientData {
        val data = callPatientDataList.first().copy()
        callPatientDataList.removeAt(0)
        sendSendStateMessage()
        return data
    }

    /**
     * Set on every publish; the heartbeat check in the timeout loop compares against it.
     */
    private var lastSendMessageTime = LocalDateTime.now()

    // Publishes the waiting-call queue as "count;(name,pos,time),..."
    private fun sendSendStateMessage() {
        lastSendMessageTime = LocalDateTime.now()
        StringBuffer().apply {
            callPatientDataArr.forEach {
                // Every entry ends with a comma, so two calls give
                // "2;(A,1,10:00:00),(B,2,10:00:05)," and an empty queue gives "0;".
                append("(${it.patNm},${it.posCd},${it.time.format(DateTimeFormatter.ofPattern("HH:mm:ss"))}),")
            }
        }.also {
            // The count is read with the entries, before the queue can change again.
            val state = "${callPatientDataArr.size};$it"
            // Sending runs in its own coroutine, so this function returns without waiting for the
            // publish.
            MainScope().launch { MqttManager.sendSetCallPatientDataState(state) }
        }
    }
    /**
     * Each call launches a new collector and a new timeout loop, so calling it twice would process
     * every message twice.
     */
    fun init() {
        MainScope().launch {
            MqttManager.sharedFlow.collect{
                when(it) {
                    is Mqtt.CallbackState.MessageArrived -> {
                        if(it.topic == "client/callPatientForTreatment") {
                            try {
                                // A missing "notice" or any missing field below throws; the catch
                                // prints the error and the message changes nothing.
                                JsonParser.parseString(it.message.toString()).asJsonObject.get("notice").asJsonObject.also { notice ->
                                    // A patient already waiting in the queue is not added twice
                                    var isAlreadyPatient = false
                                    for(data in callPatientDataList) {
                                        // Duplicates are matched on exact patient name only, so
                                        // the same name with a different id is still rejected.
                                        if(notice.get("patNm").asString == data.patNm) {
                                            isAlreadyPatient = true
                                            break
                                        }
                                    }
                                    if(isAlreadyPatient) {
                                        // The rejected call sends a text message with the current
                                        // queue size instead of changing the queue.
                                        MainScope().launch { MqttManager.sendSendMessage("환자 호출 애러", "["+notice.get("patNm").asString+"]님 중복 접수!! 접수 무시됌. 대기콜 갯수(${callPatientDataList.size})") }
                                    } else {
                                        // The entry is stamped with the time it was received, and
                                        // the timeout check measures its age from that stamp.
                                        callPatientDataList.add(
                                            MqttManager.CallPatientData(
                                                LocalDateTime.now(),
                                                notice.get("patId").asString,
                                                notice.get("patNm").asString,
                                                notice.get("deptCd").asString,
                                                notice.get("deptNm").asString,
                                                notice.get("chairCd").asString,
                                                notice.get("chairNm").asString,
                                                notice.get("drCd").asString,
                                                notice.get("drNm").asString,
                                                notice.get("posCd").asString,
                                                notice.get("posNm").asString,
                                                notice.get("patHp").asString,
                                            )
                                        )
                                        sendSendStateMessage()
                                    }
                                }
                            }catch (e: Exception) { e.printStackTrace() }
                        }
                        else if(it.topic == "client/removeCallPatient") {
                            try {
                                JsonParser.parseString(it.message.toString()).asJsonObject.get("notice").asJsonObject.also { notice ->
                                    val patNm = notice.get("patNm").asString
                                    // Removes every queued call with this name; the state is
                                    // published even when nothing matched.
                                    callPatientDataList.removeIf {
                                        it.patNm == patNm
                                    }
                                    sendSendStateMessage()
                                }
                            }catch (e: Exception) { e.printStackTrace() }
                        }
                    }
                    else -> {}
                }
            }

        }

        MainScope().launch {
            // Drops calls older than the timeout and republishes the queue state at least every 30 seconds
            while (true) {
                // With a 60-second timeout at 10:05:00, the cutoff is 10:04:00, so a call queued at
                // 10:03:59 is dropped.
                LocalDateTime.now().minusSeconds(DentalModeManager.Guide.callPatientListTimeoutSec.toLong()).also { cutoff ->
                    callPatientDataList.iterator().also {
                        // An explicit iterator lets expired entries be removed during the walk
                        // itself.
                        while (it.hasNext()) {
                            val data = it.next()
                            if(data.time.isBefore(cutoff)) {
                                it.remove()
                                // The state is published once per expired call, so three
                                // expirations in one pass send three updates.
                                sendSendStateMessage()
                                MainScope().launch {
                                    MqttManager.sendSendMessage(
                                        "콜 삭제됌", "${data.time.format(
                                            DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss")
                                        )} 에 [${data.patNm}]님에게 보낸 호출이 시간 초과(${DentalModeManager.Guide.callPatientListTimeoutSec}초) 되어 취소되었습니다.")
                                }
                            }
                        }
                    }
                }
                LocalDateTime.now().also { now ->
                    if(now > lastSendMessageTime.plusSeconds(30)) {
                        lastSendMessageTime = now
                        sendSendStateMessage()
                    }
                }

                // The one-second tick bounds how late an expired call or the heartbeat can fire.
                delay(1000)
            }
        }
    }

}

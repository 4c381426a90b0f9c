/*
 * Wraps the core service client's RobotApi, PersonApi and SkillApi in one singleton that exposes
 * robot state as StateFlows and turns callback-based actions into suspend calls. init must run
 * first: it connects to the service, whose connect callback registers the status, person and skill
 * listeners, then polls until the API is active and the emergency, charging and battery flows hold
 * values. The four state flows start null and are written only from service callbacks, so null
 * means no report has arrived yet. playText, startCharge, leaveChargePile and startNavigation each
 * suspend until a listener callback resumes the coroutine; the last three also resume at once on a
 * nonzero return code.
 */
package com.alrolor.prc2.data

import android.content.Context
import com.qualefen.coreservice.client.ApiListener
import com.qualefen.coreservice.client.RobotApi
import com.qualefen.coreservice.client.StatusListener
import com.qualefen.coreservice.client.actionbean.Pose
import com.qualefen.coreservice.client.listener.ActionListener
import com.qualefen.coreservice.client.listener.CommandListener
import com.qualefen.coreservice.client.listener.TextListener
import com.qualefen.coreservice.client.person.PersonApi
import com.qualefen.coreservice.client.person.PersonListener
import com.qualefen.coreservice.client.speech.SkillApi
import com.qualefen.coreservice.client.speech.SkillCallback
import com.qualefen.coreservice.client.speech.entity.TTSEntity
import com.alrolor.prc2.view.devel.DevelManager
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.suspendCancellableCoroutine
import org.json.JSONException
import org.json.JSONObject
import kotlin.coroutines.resume

/**
 * Single process-wide instance, so every caller shares the same flows and the same skill API
 * connection.
 */
object RobotManager {
    /**
     * Null until the first emergency report; true only when the reported value is "1".
     */
    private val isEmergencyMsf = MutableStateFlow<Boolean?>(null)
    val isEmergencySf = isEmergencyMsf.asStateFlow()

    private val isChargingMsf = MutableStateFlow<Boolean?>(null)
    val isChargingSf = isChargingMsf.asStateFlow()

    /**
     * Holds the "level" field of the status_battery JSON, 0 when that field is missing.
     */
    private val batteryLevelMsf = MutableStateFlow<Int?>(null)
    val batteryLevelSf = batteryLevelMsf.asStateFlow()

    /**
     * init does not wait for this flow, so it can stay null after init succeeds until the first
     * person change.
     */
    private val isPersonMsf = MutableStateFlow<Boolean?>(null)
    val isPersonSf = isPersonMsf.asStateFlow()

    /**
     * Passed to getCompleteFaceList on each person change and read at that moment, so a new value
     * applies from the next change event.
     */
    var getCompleteFaceListMaxDistance = 0.7

    private val _skillApi = SkillApi()
    /**
     * Registered on the skill API once it connects; every hook is empty, and playText reports its
     * outcome through its own TextListener instead.
     */
    private val _skillCallback = object : SkillCallback() {
        override fun onStart() { }
        override fun onVolumeChange(volume: Int) { }
        override fun onSpeechParResult(result: String) { }
        override fun onStop() { }
        override fun onQueryEnded(status: Int) { }
    }


    /**
     * Returns true once the API is active and the three status flows have values, false if either
     * wait runs out. Each wait makes 30 checks, with one 300 ms delay before the first check and
     * one after each failed check except the last: 30 delays × 300 ms, about 9 s per stage.
     */
    suspend fun init(context: Context): Boolean {
        initRobotApi(context)

        run {
            var retry = 30

            delay(300)

            var wait = true
            do {
                val api = RobotApi.getInstance()

                if (api.isApiConnectedService && api.isActive())
                    break

                // Pre-decrement: the 30th failed check takes retry to 0, so the loop exits without
                // a further delay.
                wait = --retry > 0
                if (wait)
                    delay(300)
                else
                    break
            } while (true)

            // wait is false only on timeout; a break on success leaves it true.
            if (!wait)
                return false
        }

        // Both queries answer through callbacks that fill the flows, which the second wait then
        // polls.
        getChargingAndBatteryLevelStatus()

        getEmergencyStatus()


        run {
            var retry = 30

            delay(300)

            var wait = true
            do {
                // isPersonMsf is not part of this check.
                if (isEmergencyMsf.value != null && isChargingSf.value != null && batteryLevelSf.value != null)
                    break

                wait = --retry > 0
                if (wait)
                    delay(300)
                else
                    break
            } while (true)

            if (!wait)
                return false
        }

        return true
    }

    /**
     * Connecting is asynchronous, and a thrown exception is only printed, so init relies on its
     * polling to notice that the API never became active.
     */
    private fun initRobotApi(context: Context) {
        val api = RobotApi.getInstance()
        try {
            // Every listener registration happens inside this callback, so nothing is observed
            // until the service reports a connection.
            api.connectServer(context, object : ApiListener {
                override fun handleApiConnected() {
                    api.disableBattery()
                    api.disableEmergency()

                    registerEmergencyCallback()
                    registerChargingAndBatteryLevelCallback()
                    registerPersonListener()
                    registerSkillApiListener(context)
                }
                override fun handleApiDisabled() { }
                override fun handleApiDisconnected() { }
            })
        } catch(e: Exception) {
            e.printStackTrace()
        }
    }

    /**
     * One-time read of the current state: the message "1" maps to true, any other message,
     * including null, maps to false.
     */
    private fun getEmergencyStatus() = RobotApi.getInstance().getEmergencyStatus(0,
        object : CommandListener() {
            override fun onResult(result: Int, message: String?, extraData: String?) =
                isEmergencyMsf.update { message == "1" }
        }
    )

    // 安全装置連動
    private fun registerEmergencyCallback() = RobotApi.getInstance().registerStatusListener("status_emergency",
        object : StatusListener() {
            // Same mapping as getEmergencyStatus: only data "1" is true.
            override fun onStatusUpdate(type: String?, data: String?) {
                super.onStatusUpdate(type, data)
                isEmergencyMsf.update { data == "1" }
            }
        }
    )

    /**
     * One-time read of the same status_battery JSON the registered listener handles; for
     * {"level":80,"isCharging":true} the flows become 80 and true.
     */
    private fun getChargingAndBatteryLevelStatus() = RobotApi.getInstance().getRobotStatus("status_battery",
        object : StatusListener() {
            override fun onStatusUpdate(type: String?, data: String?) {
                // Malformed JSON is ignored and leaves the flows unchanged, so if no valid reply
                // ever arrives, init keeps waiting until it times out.
                try {
                    JSONObject(data!!).apply {
                        batteryLevelMsf.update { optInt("level", 0) }
                        isChargingMsf.update { optBoolean("isCharging", false) }
                    }
                } catch (e: JSONException) { }
            }
        }
    )

    // バッテリ残量管理
    private fun registerChargingAndBatteryLevelCallback() = RobotApi.getInstance().registerStatusListener(
        "status_battery",
        object : StatusListener() {
            // Keeps the battery flows current after init, using the same parsing and defaults as
            // getChargingAndBatteryLevelStatus.
            override fun onStatusUpdate(type: String?, data: String?) {
                try {
                    JSONObject(data!!).apply {
                        batteryLevelMsf.update { optInt("level", 0) }
                        isChargingMsf.update { optBoolean("isCharging", false) }
                    }
                } catch (e: JSONException) { }
            }
        }
    )

    /**
     * Public so it can be registered again after unregisterPersonListener; initRobotApi also calls
     * it on connect.
     */
    fun registerPersonListener() {
        val api = PersonApi.getInstance()
        api.registerPersonListener(object: PersonListener() {
            override fun personChanged() {
                super.personChanged()

                // The face list is fetched fresh on each change rather than taken from the event;
                // a null or empty list sets false.
                val faces = PersonApi.getInstance().getCompleteFaceList(getCompleteFaceListMaxDistance)
                isPersonMsf.update {
                    faces != null && faces.size > 0
                }
            }
        })
    }

    /**
     * Clears the listener by registering null in its place; isPersonSf keeps its last value.
     */
    fun unregisterPersonListener() {
        PersonApi.getInstance().registerPersonListener(null)
    }

    /**
     * The callback is registered only after connectApi reports a connection, which is why
     * registration sits inside handleApiConnected.
     */
    fun registerSkillApiListener(context: Context) {
        _skillApi.apply {
            addApiEventListener(object : ApiListener {
                override fun handleApiConnected() {
                    _skillApi.registerCallBack(_skillCallback)
                }
                override fun handleApiDisabled() {}
                override fun handleApiDisconnected() {}
            })
            connectApi(context)
        }
    }

    /**
     * Suspends until the TTS listener reports stop, completion or error. volume is multiplied by
     * 30 and truncated: 0.5 gives "15", 1.0 gives "30", 0.05 gives "1".
     */
    suspend fun playText(text: String, volume: Float) = suspendCancellableCoroutine<PlayTextResult> { continuation ->
        val param = LinkedHashMap<String, String>()
        param["SpeechVolume"] = ((30 * volume).toInt()).toString()

        _skillApi.playText(TTSEntity(null, text, param), object : TextListener() {
            override fun onStop() {
                super.onStop()
                continuation.resume(PlayTextResult.STOP)
            }
            override fun onComplete() {
                super.onComplete()
                continuation.resume(PlayTextResult.COMPLETE)
            }
            override fun onError() {
                super.onError()
                continuation.resume(PlayTextResult.ERROR)
            }
        })
    }

    fun stopText() {
        _skillApi.stopTTS()
    }

    /**
     * A nonzero return from startNaviToAutoChargeAction resumes at once with Result; on 0 the
     * coroutine waits for onResult or onError. onStatusUpdate only logs and never resumes. timeout
     * is passed through unchanged.
     */
    suspend fun startCharge(timeout: Long) = suspendCancellableCoroutine<StartChargeResult> { continuation ->
        val result = RobotApi.getInstance().startNaviToAutoChargeAction(0, timeout, object : ActionListener() {
            override fun onResult(status: Int, responseString: String?, extraData: String?) {
                DevelManager.robotDevelTab.log("startCharge::onResult($status, $responseString, $extraData)")
                continuation.resume(StartChargeResult.OnResult(status, responseString))
            }

            override fun onStatusUpdate(status: Int, data: String?, extraData: String?) {
                DevelManager.robotDevelTab.log("startCharge::onStatusUpdate($status, $data, $extraData)")
            }

            override fun onError(errorCode: Int, errorString: String?, extraData: String?) {
                DevelManager.robotDevelTab.log("startCharge::onError($errorCode, $errorString, $extraData)")
                continuation.resume(StartChargeResult.OnError(errorCode, errorString))
            }
        })
        DevelManager.robotDevelTab.log("startCharge::result($result)")
        // The return code is checked after the listener has been installed; only a nonzero value
        // ends the call here.
        if (result != 0)
            continuation.resume(StartChargeResult.Result(result))
    }
    /**
     * Result carries the immediate return code, OnResult the final callback status, and OnError
     * the callback error.
     */
    sealed class StartChargeResult {
        class Result(val result: Int): StartChargeResult()
        class OnResult(val status: Int, val responseString: String?): StartChargeResult()
        class OnError(val errorCode: Int, val errorString: String?): StartChargeResult()
    }

    fun stopCharge() = RobotApi.getInstance().stopAutoChargeAction(0, true)

    /**
     * Same pattern as startCharge, but the CommandListener has no error hook, so the outcome is
     * either a nonzero return code or onResult.
     */
    suspend fun leaveChargePile(speed: Float, distance: Float) = suspendCancellableCoroutine<LeaveChargePileResult> { continuation ->
        DevelManager.robotDevelTab.log("leaveChargePile($speed, $distance)")
        val result = RobotApi.getInstance().leaveChargingPile(0, speed, distance, object : CommandListener() {
            override fun onResult(result: Int, message: String?, extraData: String?) {
                DevelManager.robotDevelTab.log("leaveChargePile::onResult($result, $message, $extraData)")
                continuation.resume(LeaveChargePileResult.OnResult(result, message))
            }

            override fun onStatusUpdate(status: Int, data: String?, extraData: String?) {
                DevelManager.robotDevelTab.log("leaveChargePile::onStatusUpdate($status, $data, $extraData)")
            }
        })
        DevelManager.robotDevelTab.log("leaveChargePile::result($result)")
        if (result != 0)
            continuation.resume(LeaveChargePileResult.Result(result))
    }
    sealed class LeaveChargePileResult {
        class Result(val result: Int): LeaveChargePileResult()
        class OnResult(val result: Int, val message: String?): LeaveChargePileResult()
    }

    fun stopNavigation() = RobotApi.getInstance().stopNavigation(0)

    fun getPlaceList(): List<Pose> = RobotApi.getInstance().getPlaceList()

    /**
     * An empty name returns false without querying; otherwise a case-sensitive, exact match of
     * name over getPlaceList.
     */
    fun isRobotExistLocations(destination: String) = if (destination.isEmpty()) false else {
        val api = RobotApi.getInstance()
        api.getPlaceList().find { destination == it.name } != null
    }

    /**
     * The fixed 0.20 is the same value startNavigation passes right after destination.
     */
    fun isRobotInLocations(destination: String) = RobotApi.getInstance().isRobotInlocations(destination, 0.20)

    /**
     * Resumes with Result on a nonzero return code, otherwise with OnResult or OnError from the
     * listener; onStatusUpdate only logs. time, linearSpeed and angularSpeed pass straight
     * through.
     */
    suspend fun startNavigation(destination: String, time: Long, linearSpeed: Double, angularSpeed: Double) = suspendCancellableCoroutine<StartNavigationResult> { continuation ->
        val result = RobotApi.getInstance().startNavigation(0, destination, 0.2, time, linearSpeed, angularSpeed, object : ActionListener() {
            override fun onResult(status: Int, responseString: String?, extraData: String?) {
                DevelManager.robotDevelTab.log("startNavigation::onResult($status, $responseString)")
                continuation.resume(StartNavigationResult.OnResult(status, responseString))
            }

            override fun onStatusUpdate(status: Int, data: String?, extraData: String?) {
                DevelManager.robotDevelTab.log("startNavigation::onStatusUpdate($status, $data)")
            }

            override fun onError(errorCode: Int, errorString: String?, extraData: String?) {
                DevelManager.robotDevelTab.log("startNavigation::onError($errorCode, $errorString)")
                continuation.resume(StartNavigationResult.OnError(errorCode, errorString))
            }
        })
        DevelManager.robotDevelTab.log("startNavigation::result($result)")
        if (result != 0)
            continuation.resume(StartNavigationResult.Result(result))
    }
    sealed class StartNavigationResult {
        class Result(val result: Int): StartNavigationResult()
        class OnResult(val status: Int, val responseString: String?): StartNavigationResult()
        class OnError(val errorCode: Int, val errorString: String?): StartNavigationResult()
    }

    /**
     * COMPLETE is also the value PlayTextTimerTask resumes with when it fires.
     */
    enum class PlayTextResult { COMPLETE, STOP, ERROR }

}

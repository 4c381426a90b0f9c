/*
 * Manages one MQTT connection to a broker through the Paho Android client and exposes its progress
 * and events as Kotlin flows. connectLoop is the entry point: it cancels any earlier loop,
 * rebuilds the client for the given host and port, attaches the callback listener, then retries
 * connect until it succeeds, reporting each phase in connectLoopResultSf. Client callbacks are
 * relayed into sharedFlow and update isConnectionSf, and every completed connect subscribes to
 * "client/#". publish and connect turn Paho's listener callbacks into suspending Boolean results,
 * and both act on whatever client the latest connectLoop built.
 */
package com.alrolor.prc2.data.mqtt

import android.content.Context
import com.alrolor.prc2.view.devel.DevelManager
import kotlinx.coroutines.MainScope
import kotlinx.coroutines.delay
import kotlinx.coroutines.coroutineScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import kotlinx.coroutines.suspendCancellableCoroutine
import kotlinx.coroutines.channels.awaitClose
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.SharedFlow
import kotlinx.coroutines.flow.asSharedFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.callbackFlow
import kotlin.coroutines.resume
import org.eclipse.paho.android.service.MqttAndroidClient
import org.eclipse.paho.client.mqttv3.DisconnectedBufferOptions
import org.eclipse.paho.client.mqttv3.IMqttActionListener
import org.eclipse.paho.client.mqttv3.IMqttDeliveryToken
import org.eclipse.paho.client.mqttv3.IMqttToken
import org.eclipse.paho.client.mqttv3.MqttCallbackExtended
import org.eclipse.paho.client.mqttv3.MqttClient
import org.eclipse.paho.client.mqttv3.MqttConnectOptions
import org.eclipse.paho.client.mqttv3.MqttException
import org.eclipse.paho.client.mqttv3.MqttMessage

class Mqtt {

    // region CallbackState
    sealed class CallbackState {
        class ConnectionLost(
            val cause: Throwable?,
        ): CallbackState()
        /**
         * The reconnect flag and server URI are constructor parameters only, not properties, so
         * collectors learn that a connect finished but cannot read these values.
         */
        class ConnectComplete(
            reconnect: Boolean,
            serverURI: String?,
        ): CallbackState()
        class MessageArrived(
            val topic: String?,
            val message: MqttMessage?
        ): CallbackState()
        /**
         * As with ConnectComplete, the token is not kept, so only the event itself reaches
         * collectors.
         */
        class DeliveryComplete(
            token: IMqttDeliveryToken?,
        ): CallbackState()
    }
    // endregion

    // region ConnectLoopResult
    sealed class ConnectLoopResult {
        /**
         * Value before connectLoop has ever run.
         */
        data object Null: ConnectLoopResult()
        /**
         * Emitted once per second during the pause after a failed attempt; elapsedSec runs from 0
         * to timeoutSec - 1.
         */
        class Waiting(
            val elapsedSec: Int,
            val timeoutSec: Int,
        ): ConnectLoopResult()
        data object Init: ConnectLoopResult()
        /**
         * Emitted once per second while one connect attempt is pending; timeoutSec is twice the
         * connectionTimeout given to connectLoop.
         */
        class Connecting(
            val elapsedSec: Int,
            val timeoutSec: Int,
        ): ConnectLoopResult()
        data object Complete: ConnectLoopResult()
    }
    // endregion

    // region Properties
    internal var mqttAndroidClient: MqttAndroidClient? = null

    /**
     * Set from the client's own isConnected on connect completion and on connection loss, not from
     * connect's return value.
     */
    private val isConnectionMsf = MutableStateFlow(false)
    val isConnectionSf = isConnectionMsf.asStateFlow()

    /**
     * One flow for the whole lifetime: every connectLoop forwards its client's callbacks into it,
     * so collectors keep receiving across reconnects.
     */
    private val sharedMsf = MutableSharedFlow<CallbackState>(extraBufferCapacity = 64)
    /**
     * With no subscribers an emit is simply lost, since nothing is replayed; with slow subscribers
     * up to 64 events queue before emit suspends the forwarding collector.
     */
    val sharedFlow: SharedFlow<CallbackState> = sharedMsf.asSharedFlow()

    /**
     * Cold flow: each collection runs this block again and installs the callback on whichever
     * client mqttAndroidClient holds at that moment.
     */
    private val mainCallback = callbackFlow {

        mqttAndroidClient?.setCallback(object: MqttCallbackExtended {
            override fun connectionLost(cause: Throwable?) {
                DevelManager.mqttDevelTab.log("connectionLost($cause)")
                isConnectionMsf.value = mqttAndroidClient?.isConnected ?: false
                // trySend never suspends, so the Paho callback thread is not blocked; if the
                // channel's buffer is full the event is lost.
                trySend(CallbackState.ConnectionLost(cause))
            }

            override fun messageArrived(topic: String?, message: MqttMessage?) {
                DevelManager.mqttDevelTab.log("messageArrived($topic, ${message?.toString()})")
                trySend(CallbackState.MessageArrived(topic, message))
            }

            override fun deliveryComplete(token: IMqttDeliveryToken?) {
                DevelManager.mqttDevelTab.log("deliveryComplete(${token?.message?.toString()})")
                trySend(CallbackState.DeliveryComplete(token))
            }

            override fun connectComplete(reconnect: Boolean, serverURI: String?) {
                DevelManager.mqttDevelTab.log("connectComplete($reconnect, $serverURI)")
                isConnectionMsf.value = mqttAndroidClient?.isConnected ?: false
                try {
                    // Runs on every connect completion, automatic reconnects included; because
                    // connect sets a clean session, the broker keeps no subscriptions between
                    // sessions, so the filter is requested again each time at QoS 1.
                    mqttAndroidClient?.subscribe("client/#", 1, null, object: IMqttActionListener{
                        override fun onSuccess(asyncActionToken: IMqttToken?) {
                        }
                        override fun onFailure(asyncActionToken: IMqttToken?, exception: Throwable?) {
                        }
                    })
                } catch(e: MqttException) {
                    e.printStackTrace()
                }
                trySend(CallbackState.ConnectComplete(reconnect, serverURI))
            }
        })
        awaitClose {  }
    }

    /**
     * Hold the host and port of the latest connectLoop call, set before any attempt, so they
     * describe the target rather than a confirmed link.
     */
    private val ipMsf = MutableStateFlow("")
    val ipSf = ipMsf.asStateFlow()

    private val portMsf = MutableStateFlow<Int>(0)
    val portSf = portMsf.asStateFlow()

    /**
     * The running connectLoop coroutine; each call cancels it before replacing it.
     */
    private var job: Job? = null

    internal val connectLoopResultMsf = MutableStateFlow<ConnectLoopResult>(ConnectLoopResult.Null)
    val connectLoopResultSf = connectLoopResultMsf.asStateFlow()
    // endregion

    private fun init(context: Context, ip: String, port: Int) {
        // The old client is disconnected and lets go of the service before it is replaced. On the
        // first call it is null and nothing happens.
        mqttAndroidClient?.apply { disconnect(); unregisterResources() }
        mqttAndroidClient = MqttAndroidClient(context, "tcp://$ip:$port", MqttClient.generateClientId())
    }

    /**
     * Sends msg as bytes at QoS 1, not retained. Resumes true only when the client reports
     * success; a null client, a reported failure or a thrown MqttException all give false.
     */
    suspend fun publish(topic: String, msg: String): Boolean {
        return suspendCancellableCoroutine { cont ->
            try {
                mqttAndroidClient?.publish(topic, msg.toByteArray(), 1, false, null, object: IMqttActionListener {
                    override fun onSuccess(asyncActionToken: IMqttToken?) {
                        cont.resume(true)
                    }
                    override fun onFailure(asyncActionToken: IMqttToken?, exception: Throwable?) {
                        cont.resume(false)
                    }
                }) ?: cont.resume(false)
            } catch(e: MqttException) {
                e.printStackTrace()
                cont.resume(false)
            }
        }
    }

    /**
     * Suspends until Paho reports the outcome of one attempt; a null client, a failure or an
     * MqttException give false. Both timeouts are in seconds, as Paho defines them.
     */
    suspend fun connect(connectionTimeout: Int, keepAliveInterval: Int): Boolean {
        return suspendCancellableCoroutine { cont ->
            val mqttConnectOpt = MqttConnectOptions()

            // Paho then restores a dropped link itself and calls connectComplete again with
            // reconnect true; by that time connectLoop's while loop has already ended.
            mqttConnectOpt.setAutomaticReconnect(true)
            mqttConnectOpt.setCleanSession(true)
            mqttConnectOpt.setUserName("")
            mqttConnectOpt.setPassword("".toCharArray())
            mqttConnectOpt.setConnectionTimeout(connectionTimeout)
            mqttConnectOpt.setKeepAliveInterval(keepAliveInterval)

            try {
                mqttAndroidClient?.let {
                    it.connect(mqttConnectOpt, null,
                    object: IMqttActionListener {
                        override fun onSuccess(asyncActionToken: IMqttToken?) {
                            // Installed only after a successful connect: up to 100 messages
                            // published while disconnected are held in memory, not persisted, and
                            // the oldest are not discarded when the buffer fills.
                            val disconnectedBufferOptions = DisconnectedBufferOptions()
                            disconnectedBufferOptions.isBufferEnabled = true
                            disconnectedBufferOptions.bufferSize = 100
                            disconnectedBufferOptions.isPersistBuffer = false
                            disconnectedBufferOptions.isDeleteOldestMessages = false
                            mqttAndroidClient?.setBufferOpts(disconnectedBufferOptions)
                            cont.resume(true)
                        }
                        override fun onFailure(asyncActionToken: IMqttToken?, exception: Throwable?) {
                            cont.resume(false)
                        }
                    })
                } ?: cont.resume(false)
            } catch(e: MqttException) {
                cont.resume(false)
            }
        }
    }

    /**
     * With waitingTimeoutSec 5, a failed attempt is followed by Waiting(0, 5) through Waiting(4,
     * 5), one per second, then the next attempt; with 0 it retries at once. The loop ends only on
     * success or when a later call cancels the job.
     */
    fun connectLoop(context: Context, ip: String, port: Int, connectionTimeout: Int, keepAliveInterval: Int, waitingTimeoutSec: Int) {
        job?.cancel()

        // A new MainScope, so this runs on the main thread; only the job is kept, and cancelling
        // it also cancels the collector launched inside.
        job = MainScope().launch {
            ipMsf.value = ip
            portMsf.value = port
            connectLoopResultMsf.value = ConnectLoopResult.Init

            init(context, ip, port)

            // This must come after init so the callback lands on the new client. Collecting in the
            // job's scope starts at once, and cancelling the job detaches it.
            launch {
                mainCallback.collect {
                    // Relaying into the long-lived sharedMsf keeps outside collectors attached
                    // across client rebuilds.
                    sharedMsf.emit(it)
                    when(it) {
                        is CallbackState.ConnectComplete -> {}
                        is CallbackState.MessageArrived -> {}
                        is CallbackState.ConnectionLost -> {}
                        is CallbackState.DeliveryComplete -> {}
                    }
                }
            }

            while(true) {
                // coroutineScope returns connect's Boolean but first waits for all its children,
                // so the progress ticker has to be stopped.
                val isConnectionSuccess = coroutineScope {
                    val progressJob = launch {
                        for(i in 0 until Int.MAX_VALUE) {
                            // For example, connectionTimeout 10 gives Connecting(0, 20),
                            // Connecting(1, 20) and so on, one per second until connect returns.
                            connectLoopResultMsf.value = ConnectLoopResult.Connecting(i, connectionTimeout * 2)
                            delay(1000)
                        }
                    }
                    try {
                        connect(connectionTimeout, keepAliveInterval)
                    } finally {
                        // In finally so the ticker also stops if connect is cancelled; without it
                        // the nearly endless loop would keep coroutineScope from ever returning.
                        progressJob.cancel()
                    }
                }
                if (isConnectionSuccess) {
                    connectLoopResultMsf.value = ConnectLoopResult.Complete
                    break
                } else {
                    for(i in 0 until waitingTimeoutSec) {
                        connectLoopResultMsf.value = ConnectLoopResult.Waiting(i, waitingTimeoutSec)
                        delay(1000)
                    }
                }
            }
        }
    }
}

/*
 * Holds the robot's current operating state and publishes it through MqttManager.sendSetRobotState
 * as a semicolon-separated string. setState stores a new state and sends it at once when the
 * connection flag is set. A coroutine, started on first use of the object, re-sends the stored
 * state whenever 30 seconds pass without a send. Both paths share state and lastSendMessageTime
 * and end in sendSendStateMessage, which maps the nested State tree to its string; nothing is sent
 * before the first setState.
 */
package com.alrolor.prc2.data.mqtt

import java.time.LocalDateTime
import kotlinx.coroutines.MainScope
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

object MqttStateManager {

    /**
     * Stays null until the first setState call; while it is null, sendSendStateMessage returns
     * without sending.
     */
    private var state: State? = null
    /**
     * Written by both setState and the resend loop; the loop measures its 30-second gap from this
     * value.
     */
    private var lastSendMessageTime: LocalDateTime = LocalDateTime.now()

    init {
        // Re-sends the current state when nothing was sent for more than 30 seconds.
        MainScope().launch {
            // Checks run every 10 seconds, so after a send at t=0 the next resend happens at the
            // check near t=30 or t=40, never earlier. The loop does not look at the connection
            // flag.
            while (true) {
                val now = LocalDateTime.now()
                if (now > lastSendMessageTime.plusSeconds(30)) {
                    // Stamped before sending, so the next resend is counted from this check.
                    lastSendMessageTime = now
                    sendSendStateMessage()
                }
                delay(10000)
            }
        }
    }

    fun setState(state: State) {
        // Rest and the leaf states are data objects and compare by value, but Open, Dental, Guide
        // and Home are plain classes compared by reference, so a freshly built Open is always
        // treated as a change and sent.
        if (MqttStateManager.state == state) {
            return
        }

        MqttStateManager.state = state
        // Reset even when not connected, so the resend loop waits a full 30 seconds before
        // publishing this state.
        lastSendMessageTime = LocalDateTime.now()

        if (MqttManager.isConnectionSf.value) {
            // Launched on the main scope so setState itself does not suspend and returns before
            // the message goes out.
            MainScope().launch {
                sendSendStateMessage()
            }
        }
    }

    private suspend fun sendSendStateMessage() {
        // The elvis return leaves the function when no state has been set yet.
        when (val currentState = state ?: return) {
            is State.Open -> {
                val openState = currentState.openState

                when (openState) {
                    is State.Open.OpenState.Dental -> {
                        val dentalState = openState.dentalState

                        when (dentalState) {
                            is State.Open.OpenState.Dental.DentalState.Accept -> {
                                MqttManager.sendSetRobotState("open;dental;accept")
                            }

                            is State.Open.OpenState.Dental.DentalState.About -> {
                                MqttManager.sendSetRobotState("open;dental;about")
                            }

                            is State.Open.OpenState.Dental.DentalState.Guide -> {
                                when (dentalState.guideState) {
                                    is State.Open.OpenState.Dental.DentalState.Guide.GuideState.MoveToDoctorPos -> {
                                        // For example, Guide("A", "3", MoveToDoctorPos) produces
                                        // "open;dental;guide(A,3);moveToDoctor(3)", with posCd
                                        // appearing twice.
                                        MqttManager.sendSetRobotState("open;dental;guide(${dentalState.patNm},${dentalState.posCd});moveToDoctor(${dentalState.posCd})")
                                    }

                                    is State.Open.OpenState.Dental.DentalState.Guide.GuideState.Calling -> {
                                        MqttManager.sendSetRobotState("open;dental;guide(${dentalState.patNm},${dentalState.posCd});calling")
                                    }

                                    is State.Open.OpenState.Dental.DentalState.Guide.GuideState.MoveToCallPos -> {
                                        MqttManager.sendSetRobotState("open;dental;guide(${dentalState.patNm},${dentalState.posCd});moveToCallPos")
                                    }
                                }
                            }

                            is State.Open.OpenState.Dental.DentalState.Home -> {
                                when (dentalState.homeState) {
                                    is State.Open.OpenState.Dental.DentalState.Home.HomeState.Idle -> {
                                        MqttManager.sendSetRobotState("open;dental;home;idle")
                                    }

                                    is State.Open.OpenState.Dental.DentalState.Home.HomeState.MoveToInitPos -> {
                                        MqttManager.sendSetRobotState("open;dental;home;moveToInitPos")
                                    }
                                }
                            }
                        }
                    }

                    is State.Open.OpenState.Promote -> {
                        MqttManager.sendSetRobotState("open;promote")
                    }
                }
            }

            is State.Rest -> {
                MqttManager.sendSetRobotState("rest")
            }
        }
    }

    /**
     * Nesting follows the string segments: each level adds one ';'-separated part, and leaves are
     * data objects.
     */
    sealed class State {
        data object Rest : State()
        class Open(val openState: OpenState) : State() {
            sealed class OpenState {
                class Dental(val dentalState: DentalState) : OpenState() {
                    sealed class DentalState {
                        data object Accept : DentalState()
                        data object About : DentalState()
                        /**
                         * patNm and posCd are inserted verbatim between the parentheses of every
                         * guide string.
                         */
                        class Guide(val patNm: String, val posCd: String, val guideState: GuideState) : DentalState() {
                            sealed class GuideState {
                                data object MoveToCallPos : GuideState()
                                data object Calling : GuideState()
                                data object MoveToDoctorPos : GuideState()
                            }
                        }

                        class Home(val homeState: HomeState) : DentalState() {
                            sealed class HomeState {
                                data object MoveToInitPos : HomeState()
                                data object Idle : HomeState()
                            }
                        }
                    }
                }

                data object Promote : OpenState()
            }
        }
    }
}

package com.alrolor.prc2.data.operation

import com.alrolor.prc2.data.ProfileManager
import com.alrolor.prc2.data.RobotManager
import kotlinx.coroutines.MainScope
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.launch

/**
 * Closes operation when the battery runs low: below lowBatteryLevelRange.first the state becomes
 * LowBattery, and it stays so until the level reaches lowBatteryLevelRange.last.
 */
class SystemChecker {
    companion object {
        private const val CLASS_NAME = "SystemChecker::"
        private const val LOW_BATTERY_LEVEL_RANGE_FIRST_KEY = CLASS_NAME + "lowBatteryLevelRangeFirst"
        private const val LOW_BATTERY_LEVEL_RANGE_LAST_KEY = CLASS_NAME + "lowBatteryLevelRangeLast"
    }

    /**
     * 배터리 충전 레벨: first 미만에서 충전 시작 ~ last 까지 충전. Setting it re-evaluates the state.
     */
    var lowBatteryLevelRange =
        ProfileManager.getPutInt(LOW_BATTERY_LEVEL_RANGE_FIRST_KEY, 20)..
                ProfileManager.getPutInt(LOW_BATTERY_LEVEL_RANGE_LAST_KEY, 50)
        set(value) {
            ProfileManager.putInt(LOW_BATTERY_LEVEL_RANGE_FIRST_KEY, value.first)
            ProfileManager.putInt(LOW_BATTERY_LEVEL_RANGE_LAST_KEY, value.last)
            field = value
            update()
        }

    abstract class State(
        val isOpen: Boolean,
    ) {
        data object Ok : State(isOpen = true)
        class LowBattery(val lowBatteryLevelRange: IntRange) : State(isOpen = false)
    }

    private var batteryLevel = 100

    private val stateMsf = MutableStateFlow<State>(State.Ok)
    val stateSf = stateMsf.asStateFlow()

    private fun check(isLowBattery: Boolean): State =
        // Hysteresis: below first it closes; between first and last it keeps the previous state.
        if (batteryLevel < lowBatteryLevelRange.first || (isLowBattery && batteryLevel < lowBatteryLevelRange.last))
            State.LowBattery(lowBatteryLevelRange)
        else
            State.Ok

    private fun update() {
        stateMsf.value = check(stateMsf.value is State.LowBattery)
    }

    /**
     * While the schedule is closed the robot rests, so a level between first and last starts as
     * LowBattery and is charged up to last before opening.
     */
    fun init(batteryLevel: Int, isScheduleOpen: Boolean) {
        this.batteryLevel = batteryLevel
        stateMsf.value = check(!isScheduleOpen)
        MainScope().launch {
            RobotManager.batteryLevelSf.collect {
                if (it != null) {
                    this@SystemChecker.batteryLevel = it
                    update()
                }
            }
        }
    }
}

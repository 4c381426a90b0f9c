/*
 * Combines the system and schedule checkers' states into one State, whose isOpen is true only when
 * both checkers report open. init initialises the schedule checker, passes its open flag to the
 * system checker, publishes a combined state, then rebuilds that state whenever either checker
 * emits. stateSf stays null until init runs.
 */
package com.alrolor.prc2.data.operation

import java.time.LocalDateTime
import kotlinx.coroutines.MainScope
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch

object OperationCheckerManager {

    val systemChecker = SystemChecker()
    val scheduleChecker = ScheduleChecker()

    private val stateMsf = MutableStateFlow<State?>(null)
    val stateSf = stateMsf.asStateFlow()

    private fun check(): State {
        return State(
            isOpen = systemChecker.stateSf.value.isOpen && scheduleChecker.stateSf.value.isOpen,
            systemState = systemChecker.stateSf.value,
            scheduleState = scheduleChecker.stateSf.value,
        )
    }

    private fun update() {
        // The previous value is ignored; the state is rebuilt from both checkers' current values.
        stateMsf.update {
            check()
        }
    }

    fun init(batteryLevel: Int, localDateTime: LocalDateTime) {
        scheduleChecker.init(localDateTime)
        // Reads the schedule state set on the line above, so the two init calls must keep this
        // order.
        systemChecker.init(batteryLevel, isScheduleOpen = scheduleChecker.stateSf.value.isOpen )
        update()

        // systemChecker의 stateSf 가 변경되었을 때마다 곧바로 update를 호출한다.
        MainScope().launch {
            // Collecting a StateFlow delivers its current value first, so update runs once more
            // right away.
            systemChecker.stateSf.collect {
                update()
            }
        }

        // scheduleChecker의 stateSf 가 변경될 때마다 update를 호출한다.
        MainScope().launch {
            scheduleChecker.stateSf.collect {
                update()
            }
        }
    }

    class State(
        val isOpen: Boolean,
        val systemState: SystemChecker.State,
        val scheduleState: ScheduleChecker.State,
    )


}

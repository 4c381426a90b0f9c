/*
 * Decides whether something is open right now from a stored schedule mode and the current
 * date-time, and publishes the result as a StateFlow of State. Each schedule setting is read
 * through ProfileManager when the object is built, and each setter writes the new value back
 * before keeping it in memory. check() turns the mode, its ranges and dateTime into a State, and
 * update() pushes that into the flow. init() seeds the time and then follows ClockManager's
 * date-time flow, so the state is recomputed on every clock emission; changing a setting alone
 * does not recompute it until the next time arrives.
 */
package com.alrolor.prc2.data.operation

import com.alrolor.prc2.data.ClockManager
import com.alrolor.prc2.data.ProfileManager
import java.time.DayOfWeek
import java.time.LocalDateTime
import kotlinx.coroutines.MainScope
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch

class ScheduleChecker {
    companion object {
        private const val CLASS_NAME = "ScheduleChecker::"
        private const val SCHEDULE_KEY = CLASS_NAME + "schedule"
        private const val DAILY_TIME_RANGE_FIRST_KEY = CLASS_NAME + "dailyTimeRangeFirst"
        private const val DAILY_TIME_RANGE_LAST_KEY = CLASS_NAME + "dailyTimeRangeLast"
        private const val WEEKLY_ITEM_IS_ON_KEY = CLASS_NAME + "weeklyItemIsOn"
        private const val WEEKLY_ITEM_TIME_RANGE_FIRST_KEY =
            CLASS_NAME + "weeklyItemTimeRangeFirst"
        private const val WEEKLY_ITEM_TIME_RANGE_LAST_KEY =
            CLASS_NAME + "weeklyItemTimeRangeLast"
        private const val TEN_MINUTELY_TIME_RANGE_FIRST_KEY =
            CLASS_NAME + "tenMinutelyTimeRangeFirst"
        private const val TEN_MINUTELY_TIME_RANGE_LAST_KEY =
            CLASS_NAME + "tenMinutelyTimeRangeLast"
    }

    enum class Schedule {
        ALWAYS_CLOSE,
        ALWAYS_OPEN,
        DAILY,
        WEEKLY,
        TEN_MINUTELY,
    }

    /**
     * The mode is stored as its ordinal and read back by indexing values(), so reordering or
     * inserting enum entries changes what already saved numbers mean.
     */
    var schedule: Schedule = Schedule.values()[
        ProfileManager.getPutInt(SCHEDULE_KEY, Schedule.ALWAYS_CLOSE.ordinal)
    ]
        set(value) {
            ProfileManager.putInt(SCHEDULE_KEY, value.ordinal)
            field = value
        }

    /**
     * Defaults 18..36 are half-hour slots, which is 09:00 up to 18:00.
     */
    var dailyTimeRange =
        ProfileManager.getPutInt(DAILY_TIME_RANGE_FIRST_KEY, 18)..
                ProfileManager.getPutInt(DAILY_TIME_RANGE_LAST_KEY, 36)
        set(value) {
            ProfileManager.putInt(DAILY_TIME_RANGE_FIRST_KEY, value.first)
            ProfileManager.putInt(DAILY_TIME_RANGE_LAST_KEY, value.last)
            field = value
        }

    /**
     * One entry per DayOfWeek ordinal, Monday at 0 through Sunday at 6; each day is on by default
     * with 09:00 to 18:00.
     */
    var weeklyTimeRange =
        List(DayOfWeek.values().size) {
            DayOfWeekTimeData(
                isOn = ProfileManager.getPutBoolean("$WEEKLY_ITEM_IS_ON_KEY${it}", true),
                timeRange = ProfileManager.getPutInt("$WEEKLY_ITEM_TIME_RANGE_FIRST_KEY${it}", 18)..
                        ProfileManager.getPutInt("$WEEKLY_ITEM_TIME_RANGE_LAST_KEY${it}", 36)
            )
        }
        set(value) {
            // Keys are the base key plus the index, e.g. weeklyItemIsOn3 for Thursday; this must
            // produce the same strings as the templates in the initializer or saved values would
            // not be found.
            value.forEachIndexed { index, dayOfWeekTimeData ->
                ProfileManager.putBoolean(WEEKLY_ITEM_IS_ON_KEY + index, dayOfWeekTimeData.isOn)
                ProfileManager.putInt(
                    WEEKLY_ITEM_TIME_RANGE_FIRST_KEY + index,
                    dayOfWeekTimeData.timeRange.first
                )
                ProfileManager.putInt(WEEKLY_ITEM_TIME_RANGE_LAST_KEY + index, dayOfWeekTimeData.timeRange.last)
            }
            field = value
        }

    /**
     * Default 0..5 opens during minutes 0 to 4 of every ten.
     */
    var tenMinutelyTimeRange =
        ProfileManager.getPutInt(TEN_MINUTELY_TIME_RANGE_FIRST_KEY, 0)..
                ProfileManager.getPutInt(TEN_MINUTELY_TIME_RANGE_LAST_KEY, 5)
        set(value) {
            ProfileManager.putInt(TEN_MINUTELY_TIME_RANGE_FIRST_KEY, value.first)
            ProfileManager.putInt(TEN_MINUTELY_TIME_RANGE_LAST_KEY, value.last)
            field = value
        }

    data class DayOfWeekTimeData(
        var isOn: Boolean = false,
        var timeRange: IntRange = 0..0,
    )

    sealed class State(
        val isOpen: Boolean,
    ) {
        data object AlwaysOpen : State(isOpen = true)
        data object AlwaysClose : State(isOpen = false)
        /**
         * The subclasses that depend on ranges also carry the range they were judged against, so
         * observers can show it next to the result.
         */
        class Daily(isOpen: Boolean, val dailyTimeRange: IntRange) : State(isOpen)
        class Weekly(
            isOpen: Boolean,
            val dayOfWeek: Int,
            val dayOfWeekTimeData: DayOfWeekTimeData,
        ) : State(isOpen)

        class TenMinutely(isOpen: Boolean, val tenMinutelyTimeRange: IntRange) :
            State(isOpen)
    }

    /**
     * Declared before stateMsf because that initializer calls check(), which reads dateTime and
     * every setting above; moving these below it would make check() run before they are set.
     */
    private var dateTime = LocalDateTime.now()
    internal fun setDateTime(value: LocalDateTime) {
        dateTime = value
        update()
    }

    private val stateMsf = MutableStateFlow(check())

    val stateSf = stateMsf.asStateFlow()

    // Daily and weekly ranges are in half-hour slots of the day, ten-minutely ranges in minutes
    // within each ten; the last value is exclusive.
    private fun check(): State {
        return when (schedule) {
            Schedule.ALWAYS_CLOSE -> State.AlwaysClose
            Schedule.ALWAYS_OPEN -> State.AlwaysOpen
            Schedule.DAILY -> {
                // Example: 09:45 gives 9 * 2 + 45 / 30 = 19, inside the default 18..36, so open.
                val time = dateTime.hour * 2 + dateTime.minute / 30
                State.Daily(
                    isOpen = time >= dailyTimeRange.first && time < dailyTimeRange.last,
                    dailyTimeRange = dailyTimeRange
                )
            }

            Schedule.WEEKLY -> {
                // A day switched off is always closed, but still reports its stored range.
                if (weeklyTimeRange[dateTime.dayOfWeek.ordinal].isOn) {
                    val time = dateTime.hour * 2 + dateTime.minute / 30
                    State.Weekly(
                        isOpen = time >= weeklyTimeRange[dateTime.dayOfWeek.ordinal].timeRange.first &&
                                time < weeklyTimeRange[dateTime.dayOfWeek.ordinal].timeRange.last,
                        dayOfWeek = dateTime.dayOfWeek.ordinal,
                        dayOfWeekTimeData = weeklyTimeRange[dateTime.dayOfWeek.ordinal]
                    )
                } else {
                    State.Weekly(
                        isOpen = false,
                        dayOfWeek = dateTime.dayOfWeek.ordinal,
                        dayOfWeekTimeData = weeklyTimeRange[dateTime.dayOfWeek.ordinal]
                    )
                }
            }

            Schedule.TEN_MINUTELY -> {
                // Example with 0..5: minute 23 gives 3, open; minute 27 gives 7, closed.
                State.TenMinutely(
                    isOpen = dateTime.minute % 10 >= tenMinutelyTimeRange.first &&
                            dateTime.minute % 10 < tenMinutelyTimeRange.last,
                    tenMinutelyTimeRange = tenMinutelyTimeRange
                )
            }
        }
    }

    private fun update() {
        // The previous state is ignored; the new one is computed entirely from the current
        // settings and dateTime.
        stateMsf.update {
            check()
        }
    }

    fun init(localDateTime: LocalDateTime) {
        setDateTime(localDateTime)
        update()
        // Each emitted date-time replaces dateTime and recomputes the state, so the flow follows
        // the clock from here on.
        MainScope().launch {
            ClockManager.dateTimeSf.collect {
                setDateTime(it)
            }
        }
    }
}

/*
 * Checks ScheduleChecker on its own, without the app: each case sets a time with setDateTime and
 * reads isOpen from stateSf, going through each schedule in turn.
 */
package com.alrolor.prc2

import com.alrolor.prc2.data.operation.ScheduleChecker
import com.alrolor.prc2.data.operation.ScheduleChecker.Schedule
import java.time.LocalDateTime
import org.junit.Assert.assertEquals
import org.junit.Test

class ScheduleCheckerTest {
    private val checker = ScheduleChecker()

    /**
     * Sets the times in the order given and reads the state after each one.
     */
    private fun openAt(vararg times: String) = times.map {
        checker.setDateTime(LocalDateTime.parse(it))
        checker.stateSf.value.isOpen
    }

    /** Ranges are half-hour slots (last one excluded); weekly days index from Monday; ten-minutely by minute % 10. */
    @Test
    fun eachScheduleIsOpenInsideItsRangeOnly() {
        assertEquals(listOf(false), openAt("2024-05-06T10:00")) // ALWAYS_CLOSE by default
        checker.schedule = Schedule.ALWAYS_OPEN
        assertEquals(listOf(true), openAt("2024-05-06T03:00"))

        checker.schedule = Schedule.DAILY
        // A slot is the hour times two, plus one from minute 30 on. So 09:30 is slot 19, 09:29 is
        // slot 18 and closed, and 18:00 is slot 36, the excluded end, which leaves 17:59 open.
        checker.dailyTimeRange = 19..36 // 09:30 until 18:00
        assertEquals(listOf(false, true, true, false),
            openAt("2024-05-06T09:29", "2024-05-06T09:30", "2024-05-06T17:59", "2024-05-06T18:00"))

        checker.schedule = Schedule.WEEKLY
        // 18..20 + it parses as 18..(20 + it), so Monday gets 18..20 and Saturday gets 18..25;
        // index 6, Sunday, is off.
        checker.weeklyTimeRange = List(7) { ScheduleChecker.DayOfWeekTimeData(isOn = it != 6, timeRange = 18..20 + it) }
        // Monday 09:30 (slots 18..20), Saturday 11:30 (18..25), Saturday 13:00, Sunday switched off
        assertEquals(listOf(true, true, false, false),
            openAt("2024-05-06T09:30", "2024-05-11T11:30", "2024-05-11T13:00", "2024-05-12T10:00"))
        checker.setDateTime(LocalDateTime.parse("2024-05-11T11:30"))
        assertEquals(5, (checker.stateSf.value as ScheduleChecker.State.Weekly).dayOfWeek)

        checker.schedule = Schedule.TEN_MINUTELY
        checker.tenMinutelyTimeRange = 2..5
        // 10:01 gives minute 1, closed; 10:35 gives 5, the excluded end; 10:52 gives 2, open.
        assertEquals(listOf(false, true, true, false, true),
            openAt("2024-05-06T10:01", "2024-05-06T10:02", "2024-05-06T10:34", "2024-05-06T10:35", "2024-05-06T10:52"))
    }
}

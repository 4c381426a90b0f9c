package com.alrolor.prc2.data

import java.time.LocalDateTime
import kotlinx.coroutines.MainScope
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.launch

/**
 * The wall clock as a flow. Starts on first access to this object and ticks once a second on the
 * main dispatcher for as long as the process runs.
 */
object ClockManager {
    private val dateTimeMsf = MutableStateFlow(LocalDateTime.now())
    val dateTimeSf = dateTimeMsf.asStateFlow()

    init {
        MainScope().launch {
            while (true) {
                delay(1000)
                dateTimeMsf.value = LocalDateTime.now()
            }
        }
    }
}

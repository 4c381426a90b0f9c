/*
 * Keeps the current mode in a state flow, read from the profile on first use and saved back to it
 * each time setMode runs.
 */
package com.alrolor.prc2.data.mode

import com.alrolor.prc2.data.ProfileManager
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.update

object ModeManager {

    @Suppress("MemberVisibilityCanBePrivate")
    private const val CLASS_NAME = "ModeManager::"
    private const val STATE_KEY = CLASS_NAME + "state"

    /**
     * The saved ordinal indexes Mode.values(), so reordering the enum changes which mode is
     * restored.
     */
    private val modeMsf = MutableStateFlow(Mode.values()[ProfileManager.getPutInt(STATE_KEY, Mode.DENTAL.ordinal)])
    val modeSf: StateFlow<Mode> = modeMsf.asStateFlow()

    fun setMode(mode: Mode) {
        modeMsf.update {
            ProfileManager.putInt(STATE_KEY, mode.ordinal)
            mode
        }
    }

    enum class Mode {
        DENTAL, PROMOTE
    }
}

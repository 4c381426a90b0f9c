/*
 * Holds the current mode for the whole process. It restores the saved mode from ProfileManager on
 * first use, publishes it through modeSf, and saves each change made by setMode.
 */
package com.alrolor.prc2.mode

import com.alrolor.prc2.data.ProfileManager
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.update

object ModeManager {
    enum class Mode {
        DENTAL,
        PROMOTE
    }

    private const val CLASS_NAME = "ModeManager::"
    private const val STATE_KEY = "$CLASS_NAME" + "state"

    /**
     * The stored int is used as an index into values(), so it must be 0 for DENTAL or 1 for
     * PROMOTE. DENTAL's ordinal is the default.
     */
    private val modeMsf = MutableStateFlow(Mode.values()[ProfileManager.getPutInt(STATE_KEY, Mode.DENTAL.ordinal)])
    val modeSf: StateFlow<Mode> = modeMsf.asStateFlow()

    val dentalMode = DentalMode()
    val promoteMode = PromoteMode()

    fun setMode(mode: Mode) {
        modeMsf.update {
            ProfileManager.putInt(STATE_KEY, mode.ordinal)
            return@update mode
        }
    }
}

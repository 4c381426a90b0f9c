/*
 * Keeps a devel-button flag stored through ProfileManager and publishes it, with admin and devel
 * open actions, as a HiddenView state flow that HiddenScreen draws as invisible clickable boxes.
 * The flag is read once when the object initialises. Assigning it saves it, then rebuilds the
 * HiddenView so flow collectors see the change.
 */
package com.alrolor.prc2.view.hidden

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import com.alrolor.prc2.data.ProfileManager
import com.alrolor.prc2.data.task.lp
import com.alrolor.prc2.view.admin.AdminManager
import com.alrolor.prc2.view.devel.DevelManager
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.update

object HiddenManager {
    private const val CLASS_NAME = "HiddenManager::"
    private const val IS_DEVEL_BUTTON_SHOW_KEY = "${CLASS_NAME}isDevelButtonShow"
    var isDevelButtonShow = ProfileManager.getPutBoolean(IS_DEVEL_BUTTON_SHOW_KEY, false)
        set(v) {
            ProfileManager.putBoolean(IS_DEVEL_BUTTON_SHOW_KEY, v)
            field = v
            // Must run after field = v, because getHiddenView reads the property and would
            // otherwise publish the old value.
            hiddenViewMsf.update { getHiddenView() }
        }
    /**
     * Declared after isDevelButtonShow so that getHiddenView sees the loaded flag when this
     * initialiser runs.
     */
    private val hiddenViewMsf = MutableStateFlow(getHiddenView())
    val hiddenViewSf: StateFlow<HiddenView> = hiddenViewMsf.asStateFlow()
    private fun getHiddenView(): HiddenView {
        return HiddenView(
            onAdmin = { AdminManager.setIsShow(true) },
            isDevelButtonShow = isDevelButtonShow,
            onDevel = { DevelManager.setIsShow(true) }
        )
    }
}

@Composable
fun BaseHiddenScreen(contents: @Composable () -> Unit) {
    Box(
        modifier = Modifier.fillMaxSize()
    ) {
        contents()
    }
}

// Invisible touch areas: top centre opens admin, bottom right opens devel (when enabled)
@Composable
fun HiddenScreen(hiddenView: HiddenView) {
    with(hiddenView) {
        val WIDTH = 200
        val HEIGHT = 100
        // With WIDTH 200, the admin box gets 960 - 100 = 860 and 1 as its first two arguments.
        Box(
            modifier = Modifier
                .lp(960 - WIDTH / 2, 1, WIDTH, HEIGHT)
                .clickable { onAdmin() }
        )
        if (isDevelButtonShow) {
            // Its first two arguments here are 1920 - 200 - 1 = 1719 and 1080 - 100 - 1 = 979.
            Box(
                modifier = Modifier
                    .lp(1920 - WIDTH - 1, 1080 - HEIGHT - 1, WIDTH, HEIGHT)
                    .clickable { onDevel() }
            )
        }
    }
}

/*
 * Mirrors SceneManager's scene flow into Compose state, so composables reading sceneView recompose
 * on each change.
 */
package com.alrolor.prc2.view.scene

import androidx.compose.runtime.mutableStateOf
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import kotlinx.coroutines.launch

class SceneVM : ViewModel() {
    /**
     * Seeded from the flow's current value so sceneView isn't stale before collection starts.
     */
    private val sceneViewMs = mutableStateOf(SceneManager.sceneViewSf.value)

    val sceneView: SceneView?
        get() = sceneViewMs.value

    init {
        // Mirror every scene change from SceneManager into Compose state
        viewModelScope.launch {
            SceneManager.sceneViewSf.collect {
                sceneViewMs.value = it
            }
        }
    }
}

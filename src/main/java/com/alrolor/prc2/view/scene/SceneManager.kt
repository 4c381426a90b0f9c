/*
 * Keeps the current SceneView, or null, in one process-wide state flow; setSceneView replaces it
 * and collectors of sceneViewSf receive each new value.
 */
package com.alrolor.prc2.view.scene

import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.update

object SceneManager {
    private val sceneViewMsf = MutableStateFlow<SceneView?>(null)
    val sceneViewSf: StateFlow<SceneView?> = sceneViewMsf.asStateFlow()

    fun setSceneView(sceneView: SceneView?) {
        sceneViewMsf.update { sceneView }
    }
}

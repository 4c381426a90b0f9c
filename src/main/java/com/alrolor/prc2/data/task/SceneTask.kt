/*
 * Lets task subclasses switch the displayed scene by handing a SceneView to SceneManager.
 */
package com.alrolor.prc2.data.task

import com.alrolor.prc2.view.scene.SceneManager
import com.alrolor.prc2.view.scene.SceneView

abstract class SceneTask : Task() {
    fun setSceneView(sceneView: SceneView) {
        SceneManager.setSceneView(sceneView)
    }
}

package com.alrolor.prc2

import com.alrolor.prc2.view.scene.SceneView
import org.junit.Assert.assertEquals
import org.junit.Test

class StartTest : AppTest() {
    @Test
    fun startShowsInitSceneThenReachesTheHomeScene() {
        val init = waitScene<SceneView.InitStart>()
        assertEquals(BuildConfig.VERSION_NAME, init.version)
        waitScene<SceneView.Home>(30_000)
    }
}

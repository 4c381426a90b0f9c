/*
 * Start-up tests: the init scene shows the build's version and the app goes on to the home scene.
 * With the robot service unreachable, the fail scene retries on its countdown, stays put after the
 * last try, and starts over on restart.
 */
package com.alrolor.prc2

import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.ViewModelStore
import com.alrolor.prc2.data.SetupManager
import com.alrolor.prc2.view.scene.SceneManager
import com.alrolor.prc2.view.scene.SceneVM
import com.alrolor.prc2.view.scene.SceneView
import org.junit.Assert.assertEquals
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Test

class StartTest : AppTest() {
    @Test
    fun startShowsInitSceneThenReachesTheHomeScene() {
        val init = waitScene<SceneView.InitStart>()
        assertEquals(BuildConfig.VERSION_NAME, init.version)
        // A cleared view model stops following the scenes.
        val store = ViewModelStore()
        val sceneVM = ViewModelProvider(store, ViewModelProvider.NewInstanceFactory())[SceneVM::class.java]
        // Cleared at once while InitStart is showing, so the view model must still hold InitStart
        // after home is reached.
        store.clear()
        waitScene<SceneView.Home>(30_000)
        assertTrue(sceneVM.sceneView is SceneView.InitStart)
    }

    /** Robot service down: the fail scene's countdown retries, on the last try it stays; restart starts over. */
    @Test
    fun unreachableRobotRetriesThenStaysUntilRestarted() {
        robot.isReachable = false
        SetupManager.Init.initShowFailSceneTimeoutSec = 2
        SetupManager.Init.initTryMaxCount = 2
        waitFor("elapsed seconds") { (SceneManager.sceneViewSf.value as? SceneView.InitStart)?.takeIf { it.elapsedSec >= 3 } }
        val fail = waitScene<SceneView.InitShowFail>(20_000)
        // The first failure has tryCount 0 of 2. The second has tryCount 1, the last try, and
        // InitStayFailed follows it.
        assertEquals(listOf(0, 2), listOf(fail.tryCount, fail.tryCountMax))
        waitFor("second try failed", 25_000) { (SceneManager.sceneViewSf.value as? SceneView.InitShowFail)?.takeIf { it.tryCount == 1 } }
        val stay = waitScene<SceneView.InitStayFailed>(5_000)
        // This wait is longer than the two-second fail countdown, so an automatic retry would have
        // replaced the stay scene.
        runFor(3_000)
        assertSame(stay, SceneManager.sceneViewSf.value)
        robot.isReachable = true
        stay.onRestart()
        waitScene<SceneView.Home>(30_000)
    }
}

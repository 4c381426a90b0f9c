package com.alrolor.prc2

import com.alrolor.prc2.data.operation.SystemChecker
import com.alrolor.prc2.view.scene.SceneManager
import com.alrolor.prc2.view.scene.SceneView
import org.junit.Assert.assertTrue
import org.junit.Test

class OperationTest : AppTest() {
    private val scene get() = SceneManager.sceneViewSf.value

    /** Open while the battery lasts; low battery prompts, rests and charges; charged up to range.last it opens again. */
    @Test
    fun lowBatteryClosesAfterThePromptAndAChargedBatteryOpensAgain() {
        waitScene<SceneView.Home>(30_000)
        robot.batteryLevel = 30 // inside 20..50 while open: stays open
        runFor(1_500)
        assertTrue(scene is SceneView.Home)

        robot.batteryLevel = 10
        val close = waitScene<SceneView.OpenShowClose>()
        assertTrue(close.operationCheckerState.systemState is SystemChecker.State.LowBattery)
        close.onSkipRest() // the 60 s extension keeps the home scene
        runFor(2_000)
        assertTrue(scene is SceneView.Home)
        controller.pause().resume() // coming back ends the extension
        waitScene<SceneView.OpenShowClose>() // its countdown starts the rest
        waitFor("charging on the rest scene", 40_000) { (scene as? SceneView.Rest)?.isCharging }

        robot.batteryLevel = 30 // inside the range while resting: stays closed
        runFor(1_500)
        assertTrue(scene is SceneView.Rest)
        robot.batteryLevel = 50
        waitScene<SceneView.RestShowClose>().onSkipOpen()
        runFor(2_000)
        assertTrue(scene is SceneView.Rest)
        controller.pause().resume()
        waitScene<SceneView.RestShowClose>().onStartOpen()
        waitScene<SceneView.Home>(40_000)
    }
}

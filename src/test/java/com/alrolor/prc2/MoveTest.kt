/*
 * Starts the app away from the start place and follows the moves that bring the robot there. These
 * are leaving the charging pile when it charges, then navigating to the place set in `initPosPoi`.
 * `start` sets the robot and the move timeouts before the first scene. `failsUntil` records each
 * fail scene once per try until an end scene shows. The tests cover three paths: a clean move, an
 * unknown place that runs out of tries, and touches that stop both leaving and moving.
 */
package com.alrolor.prc2

import com.alrolor.prc2.data.SetupManager
import com.alrolor.prc2.data.task.prc.loop.open.move.MoveLeaveStartSceneTask
import com.alrolor.prc2.data.task.prc.loop.open.move.MoveNavigationStartSceneTask
import com.alrolor.prc2.view.scene.SceneManager
import com.alrolor.prc2.view.scene.SceneView
import com.qualefen.coreservice.client.RobotApi
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Test

/** Dental start moves the robot to the start place (대기장소) through MoveTask. */
class MoveTest : AppTest() {
    /**
     * A getter, so each read sees the scene now showing.
     */
    private val scene get() = SceneManager.sceneViewSf.value

    /**
     * Puts the robot nowhere and sets its charging flag before the start, which decides whether a
     * leave step comes first.
     */
    private fun start(charging: Boolean, poi: String = "대기장소") {
        robot.place = null
        robot.isCharging = charging
        SetupManager.Open.Move.initPosPoi = poi
        // A slow looper step (a JVM's start-up, a first composition) must not count the confirms out: they wait for the tap.
        SetupManager.Open.Move.leaveShowStartSceneTimeoutSec = 60
        SetupManager.Open.Move.navigationShowStartSceneTimeoutSec = 60
    }

    /** Each fail scene's (try, reason), once a try, until the scene [end] shows; [each] runs at every step. */
    private fun failsUntil(end: Class<*>, each: () -> Unit = {}, fail: (SceneView?) -> Pair<Int, Any>?): List<Pair<Int, Any>> {
        // One entry per try: a pair is added only when its try number differs from the last one
        // kept, so a fail scene seen over many polls counts once.
        val seen = mutableListOf<Pair<Int, Any>>()
        waitFor("fail scenes until ${end.simpleName}", 30_000) {
            each()
            fail(scene)?.let { if (seen.lastOrNull()?.first != it.first) seen += it }
            end.isInstance(scene)
        }
        return seen
    }

    @Test
    fun leavesThePileThenNavigatesToTheStartPlace() {
        start(charging = true)
        waitScene<SceneView.MoveLeaveShowStart>(30_000).onOk()
        waitScene<SceneView.MoveLeaveStart>()
        val show = waitScene<SceneView.MoveNavigationShowStart>()
        assertFalse(robot.isCharging)
        assertEquals("대기장소", show.destPoi)
        show.onOk()
        waitScene<SceneView.MoveNavigationStart>()
        waitScene<SceneView.Home>()
        assertEquals("대기장소", robot.place)
    }

    @Test
    fun anUnknownPlaceRetriesByCountdownThenGivesUp() {
        start(charging = false, poi = "없는곳")
        // A 1 s countdown on the fail scene, so the retries run without a tap.
        SetupManager.Open.Move.navigationShowFailSceneTimeoutSec = 1
        waitScene<SceneView.MoveNavigationShowStart>(30_000).onOk()
        val fails = failsUntil(SceneView.Home::class.java) {
            (it as? SceneView.MoveNavigationShowFail)?.run { tryCount to reason }
        }
        // Tries 0, 1 and 2 each fail with `NotExistPoi`, then the app gives up and returns home
        // without the robot having arrived anywhere.
        assertEquals(List(3) { it to MoveNavigationStartSceneTask.Result.NotExistPoi }, fails)
        assertNull(robot.place)
    }

    @Test
    fun aTouchStopsLeavingAndMovingAndTheLastLeaveTryWaits() {
        start(charging = true)
        SetupManager.Open.Move.leaveShowFailSceneTimeoutSec = 1
        waitScene<SceneView.MoveLeaveShowStart>(30_000)
        // The delay is raised before OK and set back to 1000 once the leave part is over.
        RobotApi.delayMs = 6000
        (scene as SceneView.MoveLeaveShowStart).onOk()
        // Each try is touched at once: the countdown retries twice, then (countdown on 대기) waits.
        val fails = failsUntil(SceneView.MoveLeaveStayFailed::class.java, { (scene as? SceneView.MoveLeaveStart)?.onPause?.invoke() }) {
            (it as? SceneView.MoveLeaveShowFail)?.run { tryCount to reason }
        }
        // Three tries, 0 to 2, each stopped by the touch, before the stay-failed scene.
        assertEquals(List(3) { it to MoveLeaveStartSceneTask.Result.UserAbort }, fails)
        // Even with every leave stopped, the robot ends off the pile, which lets navigation go
        // ahead after the restart.
        waitFor("the robot off the pile") { !robot.isCharging }
        (scene as SceneView.MoveLeaveStayFailed).onRestart()
        RobotApi.delayMs = 1000
        // A 10 s fail countdown, so the fail scene stays up through the 1.5 s check below.
        SetupManager.Open.Move.navigationShowFailSceneTimeoutSec = 10

        waitScene<SceneView.MoveNavigationShowStart>().onOk()
        waitScene<SceneView.MoveNavigationStart>().onPause()
        val fail = waitScene<SceneView.MoveNavigationShowFail>()
        assertEquals(MoveNavigationStartSceneTask.Result.UserAbort, fail.reason)
        // Gives the robot time to move; its place is still unset, so the pause stopped it.
        runFor(1500)
        assertNull("the touch stopped the robot", robot.place)
        // A manual retry from the fail scene then completes the move home.
        fail.onRetry()
        waitScene<SceneView.Home>(20_000)
        assertEquals("대기장소", robot.place)
    }
}

/*
 * Runs the promote mode end to end. The settings store promote mode with two patrol places, a
 * one-second stay and two videos, and leave the robot at no place and not charging. Each test
 * confirms the move to the start, then follows the scenes, the places the robot reaches and the
 * promotion video view. The first test covers patrol order, a tap pause with reset and retry, and
 * the state report; the second covers a place the map lacks, the video cycle, a zero video count
 * and a switch to dental mode.
 */
package com.alrolor.prc2

import android.content.SharedPreferences
import android.os.Environment
import android.view.View
import android.view.ViewGroup
import android.widget.VideoView
import com.alrolor.prc2.data.RobotManager
import com.alrolor.prc2.data.SetupManager
import com.alrolor.prc2.data.mode.ModeManager
import com.alrolor.prc2.data.mode.PromoteModeManager
import com.alrolor.prc2.data.task.prc.loop.open.promote.PromoteRunningSceneTask.Result.Pause.Reason
import com.alrolor.prc2.view.caption.CaptionManager
import com.alrolor.prc2.view.scene.SceneManager
import com.alrolor.prc2.view.scene.SceneView
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Shadows.shadowOf

class PromoteTest : AppTest() {
    private val scene get() = SceneManager.sceneViewSf.value

    override fun settings(edit: SharedPreferences.Editor) {
        super.settings(edit)
        edit.putInt("ModeManager::state", ModeManager.Mode.PROMOTE.ordinal)
            .putInt("PromoteModeManager::patrolCount", 2).putInt("PromoteModeManager::patrolStaySec", 1)
            .putInt("PromoteModeManager::videoCount", 2)
        // Otherwise the robot would already stand at the first place of the map file when the app
        // starts.
        robot.place = null
        robot.isCharging = false
        // A slow looper step (a JVM's start-up) must not count the move's confirm out: it waits for the tap.
        SetupManager.Open.Move.navigationShowStartSceneTimeoutSec = 60
    }

    /** The promotion video's view, once composed (the move scenes' video views may still stand before it). */
    private fun video(): VideoView {
        // Searches depth-first over the view tree in child order and passes over VideoViews whose
        // path lacks "/promote_", so a move scene's video is never taken.
        fun find(v: View): VideoView? = (v as? VideoView)?.takeIf { "/promote_" in shadowOf(it).videoPath }
            ?: (v as? ViewGroup)?.let { g -> (0 until g.childCount).firstNotNullOfOrNull { find(g.getChildAt(it)) } }
        return waitFor("promotion video view") { find(controller.get().window.decorView) }
    }

    private fun promoteVideo(k: Int) = "${Environment.getExternalStorageDirectory().path}/prc2/promote_$k.mp4"

    /** The patrol places the robot reaches (each once in a row) until [n] are seen. */
    private fun patrol(n: Int): List<String> {
        val seen = mutableListOf<String>()
        waitFor("$n places", 20_000) {
            // A place counts only when it starts with "순찰" and differs from the last one kept, so
            // the null between places and repeated reads of one place add nothing: the reads 순찰1,
            // 순찰1, null, 순찰2 give [순찰1, 순찰2].
            robot.place?.takeIf { it != seen.lastOrNull() && it.startsWith("순찰") }?.let { seen += it }
            seen.size >= n
        }
        return seen
    }

    @Test
    fun promotePatrolsWithVideosAndPausesOnATap() {
        val move = waitScene<SceneView.MoveNavigationShowStart>(30_000)
        assertEquals("대기장소", move.destPoi)
        move.onOk()
        // With a patrol count of 2, the route goes back to 순찰1 after 순찰2.
        assertEquals(listOf("순찰1", "순찰2", "순찰1"), patrol(3))
        val running = waitScene<SceneView.PromoteRunning>()
        assertFalse(CaptionManager.isShowSf.value)
        assertEquals(promoteVideo(1), shadowOf(video()).videoPath)

        running.onPause()
        val paused = waitScene<SceneView.PromotePaused>()
        assertSame(Reason.User, paused.reason)
        assertTrue(CaptionManager.isShowSf.value)
        runFor(2500)
        (scene as SceneView.PromotePaused).onReset() // 시간 연장
        // The minus one allows for one tick after the reset; a count still below that means the
        // countdown did not restart.
        waitFor("countdown restarted", 2_000) { (scene as SceneView.PromotePaused).countSec >= paused.countSec - 1 }
        (scene as SceneView.PromotePaused).onRetry()
        // A new PromoteRunning object, not the one that was paused, shows that the run restarted.
        waitFor("running again") { (scene as? SceneView.PromoteRunning)?.takeIf { it !== running } }
        assertFalse(CaptionManager.isShowSf.value)
        // Set before the broker connection: the periodic re-send (30-40 s) reports it.
        waitFor("state reported", 45_000) {
            clinic.received.any { it.first == "server/setRobotState" && it.second["state"].asString == "open;promote" }
        }
    }

    @Test
    fun aMissingPlacePausesVideosCycleAndAModeChangeEndsInDentalHome() {
        ModeManager.setMode(ModeManager.Mode.PROMOTE)
        // The count is one more than the map's patrol places, so the fourth navigation fails,
        // because startNavigation reports onError for a name that is not on the map.
        PromoteModeManager.patrolCount = 4 // the map has 순찰1..3
        waitScene<SceneView.MoveNavigationShowStart>(30_000).onOk()
        waitScene<SceneView.PromoteRunning>()
        val completion = shadowOf(video()).onCompletionListener
        // The listener is taken once, from the first view. Each call ends the current video, and
        // the path is then read from the view as it stands, so with two videos the order after
        // promote_1 is 2, 1, 2.
        val paths = List(3) { completion.onCompletion(null); shadowOf(video()).videoPath }
        assertEquals(listOf(promoteVideo(2), promoteVideo(1), promoteVideo(2)), paths)

        val paused = waitScene<SceneView.PromotePaused>(20_000)
        val reason = paused.reason as Reason.StartNavigationError
        assertEquals("순찰4", reason.poi)
        assertTrue(reason.reason is RobotManager.StartNavigationResult.OnError)

        // No videos set: a video's end keeps the first one instead of dividing by zero.
        PromoteModeManager.videoCount = 0
        paused.onRetry()
        waitScene<SceneView.PromoteRunning>()
        shadowOf(video()).onCompletionListener.onCompletion(null)
        assertEquals(promoteVideo(1), shadowOf(video()).videoPath)

        ModeManager.setMode(ModeManager.Mode.DENTAL)
        waitScene<SceneView.PromoteShowChangeMode>().onOk()
        waitScene<SceneView.MoveNavigationShowStart>().onOk()
        waitScene<SceneView.Home>()
    }
}

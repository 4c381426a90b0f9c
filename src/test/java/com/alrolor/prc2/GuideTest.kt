/*
 * `moveTo` waits for the move-start scene that heads to a given place and confirms it. `GuideTest`
 * follows one called patient from the call place to the chair and back to the waiting place. It
 * checks the scene's patient data, the one treatment change sent to the clinic, and the order of
 * robot states reported. `GuideBranchesTest` queues three calls and ends each in the fail scene
 * with its own reason: an unknown chair, a cancel and a timeout. Only then does the robot go back,
 * and no treatment change is sent.
 */
package com.alrolor.prc2

import android.content.SharedPreferences
import com.alrolor.prc2.data.SetupManager
import com.alrolor.prc2.data.task.prc.loop.open.dental.guide.GuideShowFailSceneTask.Reason
import com.alrolor.prc2.view.scene.SceneManager
import com.alrolor.prc2.view.scene.SceneView
import org.junit.Assert.assertEquals
import org.junit.Test

/** Confirms the move-start scene to [poi]; its countdown is made long, as a looper step can take seconds under load. */
fun AppTest.moveTo(poi: String) = waitFor("move to $poi") {
    (SceneManager.sceneViewSf.value as? SceneView.MoveNavigationShowStart)?.takeIf { it.destPoi == poi }
}.onOk()

class GuideTest : AppTest() {
    @Test
    fun calledPatientIsFetchedFromTheCallPlaceAndGuidedToTheChair() {
        waitScene<SceneView.Home>(30_000)
        // A 60 s countdown, so that slow steps cannot confirm the move before the test taps OK.
        SetupManager.Open.Move.navigationShowStartSceneTimeoutSec = 60
        waitMqtt()
        clinic.callPatient("P0001", "진료실1")
        moveTo("호출장소")
        val call = waitScene<SceneView.GuideCallByNoConfirm>()
        // The three values are joined into one string, so a single assert shows them all at once.
        assertEquals("김민수 진료실1 호출장소", "${call.callPatientData.patNm} ${call.callPatientData.posCd} ${robot.place}")
        call.onStart()
        moveTo("진료실1")
        waitScene<SceneView.GuideShowComplete>().onOk()
        // The complete scene sends the change from its own scope, so it may reach the clinic a little later.
        waitFor("the treatment change at the clinic") { clinic.received.any { it.first == "server/changePatientForTreatment" } }
        // `single` also proves that the change was sent exactly once.
        assertEquals("P0001", clinic.received.single { it.first == "server/changePatientForTreatment" }.second["patId"].asString)
        moveTo("대기장소")
        waitScene<SceneView.Home>()
        // `g` is the state prefix shared by every step of this patient's guide.
        val g = "open;dental;guide(김민수,진료실1);"
        fun states() = clinic.received.filter { it.first == "server/setRobotState" }.map { it.second["state"].asString }
        // Polls until the last reported state is idle, then returns the whole list of states.
        val states = waitFor("idle state reported") { states().takeIf { it.last() == "open;dental;home;idle" } }
        // `dropWhile` removes the states from before the guide began, and `distinct` keeps the
        // first copy of each, so repeated reports of one state don't count.
        assertEquals(listOf(g + "moveToCallPos", g + "calling", g + "moveToDoctor(진료실1)", "open;dental;home;moveToInitPos",
            "open;dental;home;idle"), states.dropWhile { !it.startsWith(g) }.distinct())
        assertEquals("대기장소", robot.place)
    }
}

class GuideBranchesTest : AppTest() {
    override fun settings(edit: SharedPreferences.Editor) {
        super.settings(edit)
        // The no-confirm scene's countdown is cut to 10 s, so the timeout branch is reached
        // quickly.
        edit.putInt("DentalModeManager::Guide::guidCallByNoConfirmSceneTimeoutSec", 10)
    }

    /**
     * Waits for the fail scene of the named patient, taps OK and returns that scene's reason.
     */
    private fun fail(name: String) = waitFor("fail scene of $name") {
        (SceneManager.sceneViewSf.value as? SceneView.GuideShowFail)?.takeIf { it.callPatientData.patNm == name }
    }.also { it.onOk() }.reason

    /** Calls are served oldest first; a chair the map lacks, a cancel and a timeout each end in the fail scene. */
    @Test
    fun eachCallEndsInItsFailSceneAndTheRobotReturnsWhenTheQueueIsEmpty() {
        waitScene<SceneView.Home>(30_000)
        SetupManager.Open.Move.navigationShowStartSceneTimeoutSec = 60
        waitMqtt()
        // Calls are served oldest first, so this first call (a chair the map lacks) is guided
        // first, then the two calls to 진료실1.
        clinic.callPatient("P0002", "진료실9")
        clinic.callPatient("P0003", "진료실1")
        clinic.callPatient("P0001", "진료실1")
        moveTo("호출장소")
        waitScene<SceneView.GuideCallByNoConfirm>().also { assertEquals("박지영", it.callPatientData.patNm) }.onStart()
        moveTo("진료실9")
        // Aborting the failed move to the missing chair ends the guide with `MOVE_ERROR`.
        waitScene<SceneView.MoveNavigationShowFail>().onAbort()
        assertEquals(Reason.MOVE_ERROR, fail("박지영"))

        waitScene<SceneView.GuideCallByNoConfirm>().also { assertEquals("정하늘", it.callPatientData.patNm) }.onCancel()
        assertEquals(Reason.USER_ABORT, fail("정하늘"))

        // Waits until the countdown has dropped to 8 or below, so the delay can be seen to reset
        // it.
        waitFor("김민수's countdown running") {
            (SceneManager.sceneViewSf.value as? SceneView.GuideCallByNoConfirm)?.takeIf { it.callPatientData.patNm == "김민수" && it.countSec <= 8 }
        }.onDelay()
        // The delay restarts the countdown at the full 10 s; left alone again, it runs out into
        // `INPUT_TIMEOUT`.
        assertEquals(10, (SceneManager.sceneViewSf.value as SceneView.GuideCallByNoConfirm).countSec)
        assertEquals(Reason.INPUT_TIMEOUT, fail("김민수"))
        moveTo("대기장소")
        waitScene<SceneView.Home>()
        // No patient reached a chair, so no treatment change may have been sent.
        assertEquals(0, clinic.received.count { it.first == "server/changePatientForTreatment" })
    }
}

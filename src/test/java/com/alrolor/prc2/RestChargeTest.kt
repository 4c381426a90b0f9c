package com.alrolor.prc2

import android.content.SharedPreferences
import com.alrolor.prc2.data.SetupManager
import com.alrolor.prc2.data.operation.ScheduleChecker
import com.alrolor.prc2.data.task.prc.loop.rest.charge.ChargeStartSceneTask
import com.alrolor.prc2.view.scene.SceneManager
import com.alrolor.prc2.view.scene.SceneView
import com.qualefen.coreservice.client.RobotApi
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertSame
import org.junit.Test

class RestChargeTest : AppTest() {
    private val scene get() = SceneManager.sceneViewSf.value

    override fun settings(edit: SharedPreferences.Editor) {
        edit.putInt("ScheduleChecker::schedule", ScheduleChecker.Schedule.ALWAYS_CLOSE.ordinal)
        robot.isCharging = false
        SetupManager.Rest.Charge.chargeShowStartSceneTimeoutSec = 60 // long enough to be seen on a slow first composition
    }

    /** Always closed: the rest task confirms the charge, drives to the charger (the stand-in charges) and rests charging. */
    @Test
    fun restChargesAfterTheConfirmAndShowsTheChargingRestScene() {
        waitScene<SceneView.ChargeShowStart>(30_000).onOk()
        val rest = waitFor("charging rest scene") { (scene as? SceneView.Rest)?.takeIf { it.isCharging } }
        assertSame(ScheduleChecker.State.AlwaysClose, rest.operationCheckerState.scheduleState)
    }

    /** Touch stop, stay, restart, two count-outs (retry, then stay on the last try), abort; then the charge button. */
    @Test
    fun failedChargeRetriesStaysRestartsAndAborts() {
        RobotApi.delayMs = 5_000
        SetupManager.Rest.Charge.chargeShowFailSceneTryCountMax = 2
        waitScene<SceneView.ChargeShowStart>(30_000).onOk()
        waitScene<SceneView.ChargeStart>().onPause() // a touch stops the robot
        waitScene<SceneView.ChargeShowFail>().onStay()
        SetupManager.Rest.Charge.chargeStartSceneTimeoutSec = 2
        SetupManager.Rest.Charge.chargeShowFailSceneTimeoutSec = 1
        waitScene<SceneView.ChargeStayFailed>().onRestart()
        waitScene<SceneView.ChargeShowStart>().onOk()
        val first = waitScene<SceneView.ChargeShowFail>(5_000) // the count ran out
        assertEquals(listOf(0, 2), listOf(first.tryCount, first.tryCountMax))
        assertSame(ChargeStartSceneTask.Result.UserAbort, first.reason)
        waitFor("second try failed", 6_000) { (scene as? SceneView.ChargeShowFail)?.takeIf { it.tryCount == 1 } }
        val stay = waitScene<SceneView.ChargeStayFailed>(3_000)
        runFor(4_000)
        assertFalse("the robot was told to stop when the count ran out", robot.isCharging)
        stay.onAbort()
        val rest = waitScene<SceneView.Rest>()
        assertFalse(rest.isCharging)
        RobotApi.delayMs = 300
        rest.onCharge()
        waitScene<SceneView.ChargeShowStart>().onOk()
        waitFor("charging rest scene") { (scene as? SceneView.Rest)?.isCharging }
    }
}

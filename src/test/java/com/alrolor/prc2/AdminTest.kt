/*
 * Drives the admin layer end to end and checks both the app's behaviour and the stored
 * preferences. The app starts closed and charging, then the schedule is switched to always open
 * and the test waits for Home. It then sets the robot speed, the dental timeout, the promote
 * patrol and video counts, and the promote mode, and follows the patrol stops. Raising the
 * low-battery range forces a rest, and closing the layer must clear the tab view before the
 * preferences are read back.
 */
package com.alrolor.prc2

import android.content.Context
import android.content.SharedPreferences
import com.alrolor.prc2.data.mode.ModeManager
import com.alrolor.prc2.data.operation.ScheduleChecker
import com.alrolor.prc2.data.operation.SystemChecker
import com.alrolor.prc2.view.admin.AdminManager
import com.alrolor.prc2.view.admin.AdminTabView
import com.alrolor.prc2.view.hidden.HiddenManager
import com.alrolor.prc2.view.scene.SceneManager
import com.alrolor.prc2.view.scene.SceneView
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test

/** The admin layer from the hidden top-centre tap: each tab's setting reaches its reader and is stored. */
class AdminTest : AppTest() {
    /**
     * This overrides AppTest's always-open default, so the app begins in Rest.
     */
    override fun settings(edit: SharedPreferences.Editor) {
        edit.putInt("ScheduleChecker::schedule", ScheduleChecker.Schedule.ALWAYS_CLOSE.ordinal)
        robot.isCharging = true
    }

    /**
     * A wrong index for T fails at the cast with ClassCastException. Indexes used here: 1 system,
     * 2 robot, 3 mode, 4 dental, 5 promote.
     */
    private inline fun <reified T : AdminTabView> tab(index: Int): T {
        AdminManager.adminTabListViewSf.value.onSelTab(index)
        return AdminManager.adminTabViewSf.value as T
    }

    @Test
    fun tabSettingsReachTheRobotAndAreStored() {
        waitScene<SceneView.Rest>(30_000)
        // Opening the layer shows the schedule tab first, as the cast below requires.
        HiddenManager.hiddenViewSf.value.onAdmin()
        val schedule = AdminManager.adminTabViewSf.value as AdminTabView.OperationSchedule
        assertEquals(ScheduleChecker.Schedule.ALWAYS_CLOSE, schedule.schedule)
        schedule.onSchedule(ScheduleChecker.Schedule.ALWAYS_OPEN)
        waitScene<SceneView.Home>(60_000) // the prompts' countdowns open and leave the pile

        val robotTab = tab<AdminTabView.Robot>(2)
        assertEquals(listOf("대기장소", "호출장소", "순찰1", "순찰2", "순찰3", "진료실1"), robotTab.poiArray.toList())
        robotTab.onLinearSpeed(0.5f)
        tab<AdminTabView.DentalMode>(4).onCallPatientListTimeoutSec(120)
        // All three setters act on the one PromoteMode view.
        tab<AdminTabView.PromoteMode>(5).run { onPatrolCount(2); onPatrolStaySec(2); onVideoCount(3) }
        tab<AdminTabView.Mode>(3).onMode(ModeManager.Mode.PROMOTE)
        // videoCount 3 shows the promote setting reached the running scene.
        assertEquals(3, waitScene<SceneView.PromoteRunning>(60_000).videoCount)
        // Two patrol spots: after 순찰2 the patrol goes back to 순찰1.
        val stops = mutableListOf<String>()
        // A place is recorded only when it differs from the last one, so each stay adds one entry.
        // The wait ends when exactly one stop follows 순찰2, e.g. [대기장소, 순찰1, 순찰2, 순찰1] leaves [순찰2,
        // 순찰1].
        waitFor("the stop after 순찰2") { robot.place?.let { if (stops.lastOrNull() != it) stops += it }; stops.dropWhile { it != "순찰2" }.size == 2 }
        assertEquals("순찰1", stops.last())

        // The stand-in's battery (80 %) is below the new range: the robot closes, charges and rests.
        tab<AdminTabView.OperationSystem>(1).onLowBatteryLevelRange(90..95)
        waitFor("rest for low battery", 60_000) {
            (SceneManager.sceneViewSf.value as? SceneView.Rest)?.operationCheckerState?.systemState is SystemChecker.State.LowBattery
        }

        AdminManager.adminTabListViewSf.value.onIsShow(false)
        // Closing the layer publishes a null tab view.
        assertNull(AdminManager.adminTabViewSf.value)
        // What a restart reads back
        val prefs = app.getSharedPreferences(app.getString(R.string.app_name), Context.MODE_PRIVATE)
        // The getInt default of -1 makes a missing key fail. 1 is ALWAYS_OPEN's ordinal, and 90
        // and 95 are the range ends.
        assertEquals(listOf(1, 90, 95, 1, 2, 2, 3, 120), listOf("ScheduleChecker::schedule", "SystemChecker::lowBatteryLevelRangeFirst",
            "SystemChecker::lowBatteryLevelRangeLast", "ModeManager::state", "PromoteModeManager::patrolCount",
            "PromoteModeManager::patrolStaySec", "PromoteModeManager::videoCount",
            "DentalModeManager::Guide::callPatientListTimeoutSec").map { prefs.getInt(it, -1) })
        // A default of 0f makes a missing key fail.
        assertEquals(0.5f, prefs.getFloat("SetupManger::Robot::startNavigationLinearSpeed", 0f))
    }
}

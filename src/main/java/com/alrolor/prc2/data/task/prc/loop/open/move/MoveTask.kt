/*
 * Moves the robot to the location named by poi in two phases: it first leaves the charging pile,
 * then it sets a navigation route to poi. onRun runs the leave phase and starts the navigation
 * phase only when the leave phase returns true. Both phases have the same shape. An outer loop
 * re-checks robot state from RobotManager and shows a start scene that can abort. An inner attempt
 * loop then passes its counter to the attempt scene and the fail scene. The fail scene can abort,
 * ask to stay (a stay scene then aborts or restarts the outer loop), or return anything else,
 * which counts one more attempt.
 */
package com.alrolor.prc2.data.task.prc.loop.open.move

import com.alrolor.prc2.data.RobotManager
import com.alrolor.prc2.data.task.Task

/**
 * poi is both the location checked through isRobotInLocations and the argument passed to every
 * navigation scene.
 */
class MoveTask(private val poi: String) : Task() {

    /**
     * 충전 분리
     * */
    private suspend fun leaveChargePile(): Boolean {
        // The !! makes a null charging flag throw instead of counting as not charging. If the
        // robot is not charging on entry, the loop body is skipped and the method returns true
        // without showing any scene.
        while (RobotManager.isChargingSf.value!!) {
            when (MoveLeaveShowStartSceneTask().run()) {
                MoveLeaveShowStartSceneTask.Result.ABORT -> {
                    // case: 충전 분리 -> 실패 -> 작업 중단 💡
                    return false
                }
                else -> {
                    // count goes back to 0 each time this branch is reached, including after a
                    // RESTART.
                    var count = 0
                    // return@run leaves only this block and falls back to the outer while. That
                    // loop re-checks the charging flag and shows the start scene again.
                    kotlin.run {
                        while (count < Int.MAX_VALUE) {
                            // The cast throws if run returns anything other than a
                            // MoveLeaveStartSceneTask.Result.
                            val result = MoveLeaveStartSceneTask(count).run() as MoveLeaveStartSceneTask.Result
                            when (result) {
                                is MoveLeaveStartSceneTask.Result.Ok -> {}
                                is MoveLeaveStartSceneTask.Result.UserAbort -> {}
                                MoveLeaveStartSceneTask.Result.Timeout -> {}
                                is MoveLeaveStartSceneTask.Result.LeaveChargeResult -> {
                                    // Only an OnResult whose result equals 1 ends the phase here.
                                    // Every other outcome falls through to the charging check
                                    // below.
                                    when (val leaveChargePileResult = result.leaveChargePileResult) {
                                        is RobotManager.LeaveChargePileResult.Result -> {}
                                        is RobotManager.LeaveChargePileResult.OnResult -> {
                                            when (leaveChargePileResult.result) {
                                                1 -> {
                                                    // case: 충전 분리 -> 성공 💡
                                                    return true
                                                }
                                            }
                                        }
                                    }
                                }
                            }
                            // An attempt that reported no success still counts as detached once
                            // the flag reads false. For example, a Timeout after the robot has
                            // already left the pile returns true.
                            if (RobotManager.isChargingSf.value!!.not()) {
                                // case: 충전 분리 -> 성공 💡
                                return true
                            }
                            when (MoveLeaveShowFailSceneTask(count, result).run()) {
                                MoveLeaveShowFailSceneTask.Result.ABORT -> {
                                    // case: 충전 분리 -> 실패 -> 작업 중단 💡
                                    return false
                                }
                                MoveLeaveShowFailSceneTask.Result.STAY -> {
                                    when (MoveLeaveStayFailedSceneTask().run()) {
                                        MoveLeaveStayFailedSceneTask.Result.ABORT -> {
                                            // case: 충전 분리 -> 실패 -> 작업 중단 💡
                                            return false
                                        }
                                        MoveLeaveStayFailedSceneTask.Result.RESTART -> {
                                            // case: 충전 분리 -> 실패 -> 작업 시작 💡
                                            return@run
                                        }
                                    }
                                }
                                else -> {
                                    // Any fail-scene result other than ABORT or STAY retries with
                                    // the next count, for example 0 then 1. The loop stops once
                                    // count reaches Int.MAX_VALUE.
                                    count += 1
                                }
                            }
                        }
                    }
                }
            }
        }
        // case: 이미 충전 분리된 경우 💡
        return true
    }

    /**
     * 위치 찾기(네비게이션 경로 지정 및 주행)
     * */
    private suspend fun startNavigation(): Boolean {
        // If the robot is already at poi on entry, the loop is skipped and the method returns true
        // without showing any scene.
        while (RobotManager.isRobotInLocations(poi).not()) {
            when (MoveNavigationShowStartSceneTask(poi).run()) {
                MoveNavigationShowStartSceneTask.Result.ABORT -> {
                    // case: 동작 중단 💡
                    return false
                }
                else -> {
                    var count = 0
                    kotlin.run {
                        while (count < Int.MAX_VALUE) {
                            // The cast throws if run returns anything other than a
                            // MoveNavigationStartSceneTask.Result.
                            val result = MoveNavigationStartSceneTask(poi, count).run() as MoveNavigationStartSceneTask.Result
                            when (result) {
                                is MoveNavigationStartSceneTask.Result.AlreadyInLocation -> {
                                    // case: 이미 해당 위치에 위치, 작업 성공 하면서 종료 💡
                                    return true
                                }
                                is MoveNavigationStartSceneTask.Result.UserAbort -> {}
                                MoveNavigationStartSceneTask.Result.Timeout -> {}
                                is MoveNavigationStartSceneTask.Result.NotExistPoi -> {}
                                is MoveNavigationStartSceneTask.Result.StartNavigationResultResult -> {
                                    when (val startNavigationResult = result.startNavigationResult) {
                                        is RobotManager.StartNavigationResult.Result -> {}
                                        is RobotManager.StartNavigationResult.OnError -> {}
                                        is RobotManager.StartNavigationResult.OnResult -> {
                                            // Status 1 returns true at once, without checking
                                            // isRobotInLocations again. Any other status goes on
                                            // to the fail scene.
                                            when (startNavigationResult.status) {
                                                1 -> {
                                                    // case: 이동 경로 지정 성공 💡
                                                    return true
                                                }
                                            }
                                        }
                                    }
                                }
                            }

                            // Unlike the leave phase, there is no state re-check before the fail
                            // scene, so every result that did not succeed reaches it along with
                            // the attempt count.
                            when (MoveNavigationShowFailSceneTask(poi, count, result).run()) {
                                MoveNavigationShowFailSceneTask.Result.ABORT -> {
                                    return false
                                }
                                MoveNavigationShowFailSceneTask.Result.STAY -> {
                                    when (MoveNavigationStayFailedSceneTask(poi).run()) {
                                        MoveNavigationStayFailedSceneTask.Result.ABORT -> {
                                            // case: 위치 찾기 실패, 작업 종료 💡
                                            return false
                                        }
                                        // RESTART leaves the attempt block, so the outer loop
                                        // re-checks whether the robot is at poi before showing the
                                        // start scene again.
                                        MoveNavigationStayFailedSceneTask.Result.RESTART -> {
                                            // case: 위치 찾기 시작으로 이동 💡
                                            return@run
                                        }
                                    }
                                }
                                else -> {
                                    // Any other result retries navigation with the next count.
                                    count += 1
                                }
                            }

                        }
                    }
                }
            }
        }

        // case: 이미 해당 위치에 위치, 작업 성공 하면서 종료 💡
        return true
    }

    /**
     * Returns false when leaving the pile was aborted. Otherwise it returns the navigation phase's
     * result.
     */
    override suspend fun onRun(): Boolean {
        if (leaveChargePile()) {
            // case: 충전 분리 -> 성공 💡
            return startNavigation()

        } else {
            // case: 충전 분리 -> 실패 -> 작업 중단 💡
            return false
        }
    }
}

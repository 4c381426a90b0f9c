package com.alrolor.prc2.data.task.prc.loop.rest.charge

import com.alrolor.prc2.data.RobotManager
import com.alrolor.prc2.data.SetupManger
import com.alrolor.prc2.data.operation.OperationCheckerManager
import com.alrolor.prc2.data.task.SceneTask
import com.alrolor.prc2.view.scene.SceneView
import java.util.concurrent.CancellationException
import kotlinx.coroutines.Deferred
import kotlinx.coroutines.async
import kotlinx.coroutines.cancelAndJoin
import kotlinx.coroutines.coroutineScope
import kotlinx.coroutines.launch

class ChargeStartSceneTask(
    private val tryCount: Int,
) : SceneTask() {

    sealed class Result {
        data object UserAbort : Result()
        data object Ok : Result()
        class StartChargeResult(val startChargeResult: RobotManager.StartChargeResult) : Result()
    }

    override val timeoutSec: Int = SetupManger.Rest.Charge.chargeStartSceneTimeoutSec

    /**
     * Assigned in onRun before anything awaits it.
     */
    private lateinit var startChargeJob: Deferred<RobotManager.StartChargeResult>

    override suspend fun onRun(): Result {
        // 일시중지된 경우 바로 중료한다.
        if (isPause()) return Result.UserAbort

        // 이미 충전중인 경우 바로 성공으로 간주하고 종료한다.
        if (RobotManager.isChargingSf.value!!) return Result.Ok

        return coroutineScope {
            // When the count runs out, the pending start request is cancelled.
            val countJob = launch {
                runCountJob(callback = {
                    updateView()
                })

                // 카운트가 만료된 경우 충전 Job을 정지시킨다.
                startChargeJob.cancel()
            }

            val operationJob = launch {
                OperationCheckerManager.stateSf.collect {
                    updateView()
                }
            }

            // 시작 신호를 보내고, 결과값을 얻을 때까지 대기한다.
            startChargeJob = async {
                // The setting is in seconds and converted to milliseconds, e.g. 30 becomes 30000.
                RobotManager.startCharge(
                    SetupManger.Rest.Charge.startChargeTimeoutSec * 1000L,
                )
            }

            try {
                Result.StartChargeResult(
                    startChargeResult = startChargeJob.await(),
                )
            } catch (e: CancellationException) {
                // Both a count expiry and a pause cancel startChargeJob, so await throws here and
                // either case is reported as UserAbort.
                Result.UserAbort
            } finally {
                // Collecting the state flow never ends on its own, so both helper jobs must be
                // cancelled here or coroutineScope would never return.
                operationJob.cancel()
                countJob.cancel()
            }
        }
    }

    private fun updateView() {
        setSceneView(
            SceneView.ChargeStart(
                tryCount = tryCount,
                tryCountMax = SetupManger.Rest.Charge.chargeShowFailSceneTryCountMax,
                countSec = getCountSec(),
                onPause = { onPause() },
                operationState = OperationCheckerManager.stateSf.value!!,
            ),
        )
    }

    private fun onPause() {
        RobotManager.stopCharge()
        // This callback cannot suspend, so the cancel-and-wait runs on the task's scope.
        getTaskCoroutineScope()?.launch {
            startChargeJob.cancelAndJoin()
        }
    }

    override fun onPause(isPause: Boolean) {
        if (isPause) onPause()
    }
}

package com.alrolor.prc2.view.scene

import com.alrolor.prc2.data.mqtt.MqttManager
import com.alrolor.prc2.data.operation.OperationCheckerManager
import com.alrolor.prc2.data.task.prc.loop.open.dental.PhoneKeypad
import com.alrolor.prc2.data.task.prc.loop.open.dental.guide.GuideShowFailSceneTask
import com.alrolor.prc2.data.task.prc.loop.open.move.MoveLeaveStartSceneTask
import com.alrolor.prc2.data.task.prc.loop.open.move.MoveNavigationStartSceneTask
import com.alrolor.prc2.data.task.prc.loop.open.promote.PromoteRunningSceneTask
import com.alrolor.prc2.data.task.prc.loop.rest.charge.ChargeStartSceneTask

/**
 * 씬에서 표시되는 뷰리스트
 */
sealed class SceneView {

    /**
     * 초기화 중
     */
    class InitStart(
        val version: String,
        val elapsedSec: Int,
    ) : SceneView()

    /**
     * 초기화 실패
     */
    class InitShowFail(
        val tryCount: Int,
        val tryCountMax: Int,
        val countSec: Int,
        val onRetry: () -> Unit,
        val onStay: () -> Unit,
    ) : SceneView()

    /**
     * 초기화 실패
     */
    class InitStayFailed(
        val onRestart: () -> Unit,
    ) : SceneView()

    /**
     * 홈 화면
     */
    class Home(
        val isAboutVideo: Boolean,
        val isAboutImage0: Boolean,
        val isAboutButtonImage1: Boolean,
        val isAboutButtonImage2: Boolean,
        val onAbout: (index: Int) -> Unit,
        val phoneKeypad: PhoneKeypad,
        val onQr: () -> Unit,
    ) : SceneView()

    /**
     * 전화번호 입력
     */
    class PhoneInput(
        val onBack: () -> Unit,
        val phoneKeypad: PhoneKeypad,
        val onQr: () -> Unit,
        val reservationData: MqttManager.ReservationData,
        val selIndex: Int,
        val onSelIndex: (Int) -> Unit,
        val onOk: (index: Int) -> Unit,
        val onNoItem: () -> Unit,
        val isCountSec: Boolean,
        val countSec: Int,
    ) : SceneView()

    /**
     * 정보가 없다고 표시
     */
    class PhoneShowNoItem(
        val countSec: Int,
        val onOk: () -> Unit,
    ) : SceneView()

    /**
     * 안내 중
     */
    class AcceptShowOk(
        val patName: String,
        val message: String,
        val countSec: Int,
        val onOk: () -> Unit,
    ) : SceneView()

    /**
     * QR 입력
     */
    class QrInput(
        val onAnalyzerResult: (String) -> Unit,
        val isAnalysis: Boolean,
        val progress: Int,
        val countSec: Int,
    ) : SceneView()

    /**
     * 안내 화면 표시
     */
    class GuideShowComplete(
        val callPatientData: MqttManager.CallPatientData,
        val countSec: Int,
        val onOk: () -> Unit,
    ) : SceneView()

    /**
     * 대화면 변경 유도 화면
     */
    class DentalShowChangeMode(
        val countSec: Int,
        val onOk: () -> Unit,
    ) : SceneView()

    /**
     * 플레이 리스트 미종료로 복귀 중이라고 물어보는 화면
     */
    class PromoteShowChangeMode(
        val countSec: Int,
        val onOk: () -> Unit,
    ) : SceneView()

    /**
     * 안내 화면 표시
     */
    class GuideShowFail(
        val callPatientData: MqttManager.CallPatientData,
        val reason: GuideShowFailSceneTask.Reason,
        val countSec: Int,
        val onOk: () -> Unit,
    ) : SceneView()

    /**
     * 호출 확인 (시작 / 취소 / 지연)
     */
    class GuideCallByNoConfirm(
        val callPatientData: MqttManager.CallPatientData,
        val countSec: Int,
        val onStart: () -> Unit,
        val onCancel: () -> Unit,
        val onDelay: () -> Unit,
    ): SceneView()

    /**
     * 실행 중
     */
    class PromoteRunning(
        val videoIndex: Int,
        val videoCount: Int,
        val onPause: () -> Unit,
        val onComplete: () -> Unit,
    ) : SceneView()

    /**
     * 일시 정지
     */
    class PromotePaused(
        val reason: PromoteRunningSceneTask.Result.Pause.Reason,
        val countSec: Int,
        val onRetry: () -> Unit,
        val onReset: () -> Unit,
    ) : SceneView()

    /**
     * Rest / 닫힘
     */
    class RestShowClose(
        val batteryLevel: Int,
        val isCharging: Boolean,
        val countSec: Int,
        val onStartOpen: () -> Unit,
        val onSkipOpen: () -> Unit,
        val operationCheckerState: OperationCheckerManager.State,
    ) : SceneView()

    /**
     * 충전시작
     */
    class ChargeShowStart(
        val batteryLevel: Int,
        val countSec: Int,
        val onOk: () -> Unit,
        val onAbort: () -> Unit,
        val operationCheckerState: OperationCheckerManager.State,
    ) : SceneView()

    /**
     * 충전소 진입 실패
     */
    class ChargeShowFail(
        val tryCount: Int,
        val tryCountMax: Int,
        val reason: ChargeStartSceneTask.Result,
        val countSec: Int,
        val onRetry: () -> Unit,
        val onStay: () -> Unit,
        val onAbort: () -> Unit,

        val operationCheckerState: OperationCheckerManager.State,
    ) : SceneView()

    /**
     * 충전소로 이동 및 접근 중
     */
    class ChargeStart(
        val tryCount: Int,
        val tryCountMax: Int,
        val countSec: Int,
        val onPause: () -> Unit,
        val operationCheckerState: OperationCheckerManager.State,
    ) : SceneView()

    /**
     * 충전소 진입 실패, 정지 상태
     */
    class ChargeStayFailed(
        val onRestart: () -> Unit,
        val onAbort: () -> Unit,
        val operationCheckerState: OperationCheckerManager.State,
    ) : SceneView()

    /**
     * 이동 시작 확인
     */
    class MoveLeaveShowStart(
        val countSec: Int,
        val onOk: () -> Unit,
        val onAbort: () -> Unit,
    ) : SceneView()

    /**
     * 이동 시작 실패
     */
    class MoveLeaveShowFail(
        val tryCount: Int,
        val tryCountMax: Int,
        val reason: MoveLeaveStartSceneTask.Result,
        val countSec: Int,
        val onRetry: () -> Unit,
        val onStay: () -> Unit,
        val onAbort: () -> Unit,
    ) : SceneView()

    /**
     * 이동 이탈 중
     */
    class MoveLeaveStart(
        val tryCount: Int,
        val tryCountMax: Int,
        val countSec: Int,
        val onPause: () -> Unit,
    ) : SceneView()

    /**
     * 이동 실패 정지 상태
     */
    class MoveLeaveStayFailed(
        val onRestart: () -> Unit,
        val onAbort: () -> Unit,
    ) : SceneView()

    /**
     * 이동 시작 확인
     */
    class MoveNavigationShowStart(
        val destPoi: String,
        val countSec: Int,
        val onOk: () -> Unit,
        val onAbort: () -> Unit,
    ) : SceneView()

    /**
     * 이동 시작 실패
     */
    class MoveNavigationShowFail(
        val destPoi: String,
        val tryCount: Int,
        val tryCountMax: Int,
        val reason: MoveNavigationStartSceneTask.Result,
        val countSec: Int,
        val onRetry: () -> Unit,
        val onAbort: () -> Unit,
    ) : SceneView()

    /**
     * 목적지 이동 중
     */
    class MoveNavigationStart(
        val destPoi: String,
        val tryCount: Int,
        val tryCountMax: Int,
        val countSec: Int,
        val onPause: () -> Unit,
    ) : SceneView()

    /**
     * 이동 실패 정지 상태
     */
    class MoveNavigationStayFailed(
        val destPoi: String,
        val onRestart: () -> Unit,
        val onAbort: () -> Unit,
    ) : SceneView()

    /**
     * 닫힘 여부에 대한 확인
     */
    class OpenShowClose(
        val batteryLevel: Int,
        val isCharging: Boolean,
        val countSec: Int,
        val onStartRest: () -> Unit,
        val onSkipRest: () -> Unit,
        val operationCheckerState: OperationCheckerManager.State,
    ) : SceneView()

    /**
     * Rest state screen. Unlike RestShowClose and OpenShowClose, it has no countSec, so nothing
     * here drives a countdown, and onCharge is the only action it offers. Because
     * SceneView is sealed, every exhaustive when over it must handle this class, and adding a
     * field changes every call that constructs it. This is a plain class, not a data class, so two
     * instances with equal values are still unequal under ==.
     */
    class Rest(
        val batteryLevel: Int,
        val isCharging: Boolean,
        val onCharge: () -> Unit,
        val operationCheckerState: OperationCheckerManager.State,
    ) : SceneView()

    /**
     * 소개 화면
     */
    class About(
        val index: Int,
        val onOk: () -> Unit,
        val isCountSec: Boolean,
        val countSec: Int,
    ) : SceneView()
}

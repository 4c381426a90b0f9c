/*
 * Describes the admin screen's tabs as a closed set of variants. Each variant carries the current
 * setting values to show, paired with a callback that reports an edited value back to the owner.
 * Rebuilding a variant with fresh values is how a change appears on screen. The variants hold no
 * logic or validation of their own.
 */
package com.alrolor.prc2.view.admin

import com.alrolor.prc2.data.mode.ModeManager
import com.alrolor.prc2.data.operation.ScheduleChecker

/**
 * Because the class is sealed, adding a variant makes every exhaustive `when` over it fail to
 * compile until the new case is handled.
 */
sealed class AdminTabView {
    class Mode( // 프로모션 및 진료모드 설정
        val mode: ModeManager.Mode,
        val onMode: (mode: ModeManager.Mode) -> Unit,
    ) : AdminTabView()

    /**
     * Each value field is followed by its callback, which receives the whole new value: a full
     * IntRange or the complete weekly list, not a delta.
     */
    class OperationSchedule(
        val schedule: ScheduleChecker.Schedule,
        val onSchedule: (ScheduleChecker.Schedule) -> Unit,

        val dailyTimeRange: IntRange, // 매일 시간
        val onDailyTimeRange: (IntRange) -> Unit,

        val weeklyTimeRange: List<ScheduleChecker.DayOfWeekTimeData>, // 요일별 시간
        val onWeeklyTimeRange: (List<ScheduleChecker.DayOfWeekTimeData>) -> Unit,

        val tenMinutelyTimeRange: IntRange, // 10분 간 시간
        val onTenMinutelyTimeRange: (IntRange) -> Unit,
    ) : AdminTabView()

    /**
     * An IntRange includes both ends, so 10..20 covers 10 and 20.
     */
    class OperationSystem(
        val lowBatteryLevelRange: IntRange,
        val onLowBatteryLevelRange: (IntRange) -> Unit,
    ) : AdminTabView()

    class DentalMode(
        // 진료 호출 후 시나리오가 확정되지 않았을 때 화면에서 대기하는 최대 시간(초)
        val guideCallByNoConfirmSceneTimeoutSec: Int,
        val onGuideCallByNoConfirmSceneTimeoutSec: (Int) -> Unit,

        // 환자 목록 조회 최대 대기 시간(초)
        val callPatientListTimeoutSec: Int,
        val onCallPatientListTimeoutSec: (Int) -> Unit,
    ) : AdminTabView()

    class PromoteMode( // 프로모션 모드 설정
        val patrolCount: Int,
        val onPatrolCount: (Int) -> Unit,
        val patrolStaySec: Int,
        val onPatrolStaySec: (Int) -> Unit,
        val videoCount: Int,
        val onVideoCount: (Int) -> Unit,
    ) : AdminTabView()

    class ResourceUpdate(
        val siteName: String,
        val onSiteName: (String) -> Unit,
        val sitePw: String,
        val onSitePw: (String) -> Unit,
        val isUpdate: Boolean,
        val updateText: String,
        val updateSubText: String,
        val onUpdate: () -> Unit,
        val onDeleteAll: () -> Unit,
    ) : AdminTabView()

    /**
     * poiArray and usedPoiArray have no callbacks, so this tab only reads them. Arrays compare by
     * identity, not by content.
     */
    class Robot(
        val linearSpeed: Float,
        val onLinearSpeed: (Float) -> Unit,
        val angularSpeed: Float,
        val onAngularSpeed: (Float) -> Unit,
        val timeout: Int,
        val onTimeout: (Int) -> Unit,
        val poiArray: Array<String>,
        val usedPoiArray: Array<String>,
    ) : AdminTabView()

    /**
     * The isAutoUpdate, isDownload and isInstall flags come with separate no-argument actions.
     * Only version has no paired action.
     */
    class AppUpdate(
        val version: String,

        val isAutoUpdate: Boolean,
        val autoUpdateStep: Int,
        val autoUpdateText: String,
        val autoUpdateSubText: String,
        val onAutoUpdate: () -> Unit,
        val onCancelAutoUpdate: () -> Unit,

        val onCheck: () -> Unit,

        val isDownload: Boolean,
        val onDownload: () -> Unit,

        val isInstall: Boolean,
        val onInstall: () -> Unit,
    ) : AdminTabView()

    /**
     * onExit takes no value, unlike onIsDevelButtonShow, which receives the new Boolean.
     */
    class Etc(
        val isDevelButtonShow: Boolean,
        val onIsDevelButtonShow: (Boolean) -> Unit,
        val onExit: () -> Unit,
    ) : AdminTabView()
}

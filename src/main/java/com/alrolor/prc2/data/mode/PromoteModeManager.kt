package com.alrolor.prc2.data.mode

import com.alrolor.prc2.data.ProfileManager

object PromoteModeManager {

    @Suppress("MemberVisibilityCanBePrivate")
    private const val CLASS_NAME = "PromoteModeManager::"
    /**
     * Stored settings are found by these exact key strings; changing them drops saved values.
     */
    private const val PATROL_COUNT_KEY = CLASS_NAME + "patrolCount"
    private const val PATROL_STAY_SEC_KEY = CLASS_NAME + "patrolStaySec"
    private const val VIDEO_COUNT_KEY = CLASS_NAME + "videoCount"

    /**
     * Not persisted; starts at 0 on every launch.
     */
    var index = 0

    /**
     * 순찰 횟수입니다. 변경하면 프로필에 저장됩니다.
     */
    var patrolCount = ProfileManager.getPutInt(PATROL_COUNT_KEY, 3)
        set(value) {
            // Persisted before the field changes.
            ProfileManager.putInt(PATROL_COUNT_KEY, value)
            field = value
        }

    /**
     * 순찰 중 머무는 시간(초)입니다. 변경하면 프로필에 저장됩니다.
     */
    var patrolStaySec = ProfileManager.getPutInt(PATROL_STAY_SEC_KEY, 3)
        set(value) {
            ProfileManager.putInt(PATROL_STAY_SEC_KEY, value)
            field = value
        }

    /**
     * 재생할 영상 수입니다. 변경하면 프로필에 저장됩니다.
     */
    var videoCount = ProfileManager.getPutInt(VIDEO_COUNT_KEY, 1)
        set(value) {
            ProfileManager.putInt(VIDEO_COUNT_KEY, value)
            field = value
        }

    /**
     * 홍보 일시정지 씬을 자동으로 종료하는 시간(초)입니다.
     */
    var promotePausedSceneTaskTimeoutSec = 30

    /**
     * 홍보 모드로 변경되었음을 알리는 씬을 띄우는 시간입니다.
     */
    var promoteShowChangeModeSceneTimeoutSec = 5
}

package com.alrolor.prc2.data.mode

import com.alrolor.prc2.data.ProfileManager

class PromoteMode {
    /**
     * Prefix for every key below, e.g. "PromoteMode::patrolCount", so these keys stay distinct
     * from keys using another prefix.
     */
    private val CLASS_NAME = "PromoteMode::"

    private val PATROL_COUNT_KEY = CLASS_NAME + "patrolCount"
    /**
     * 순차적으로 순찰할 스팟 수를 지정
     */
    var patrolCount = ProfileManager.getPutInt(PATROL_COUNT_KEY, 3)
        set(value) {
            // Persists first, then updates the field; there is no range check, so zero or negative
            // values are stored as given.
            ProfileManager.putInt(PATROL_COUNT_KEY, value)
            field = value
        }

    private val PATROL_STAY_SEC_KEY = CLASS_NAME + "patrolStaySec"
    /**
     * 프로모션 모드 순찰시 정지 해서 대기하는 시간
     */
    var patrolStaySec = ProfileManager.getPutInt(PATROL_STAY_SEC_KEY, 3)
        set(value) {
            ProfileManager.putInt(PATROL_STAY_SEC_KEY, value)
            field = value
        }

    private val VIDEO_COUNT_KEY = CLASS_NAME + "videoCount"
    /**
     * 1개의 영상만 사용한다고 가정
     */
    var videoCount = ProfileManager.getPutInt(VIDEO_COUNT_KEY, 1)
        set(value) {
            ProfileManager.putInt(VIDEO_COUNT_KEY, value)
            field = value
        }

    private val TIMEOUT_SEC_KEY = CLASS_NAME + "startNavigationTimeoutSec"
    /**
     * ##############################################################
     * ################### 서기 오방향 유도 로직 정보 #########################
     * ##############################################################
     */

    /**
     * 서기 오방향 유도 진행 타임 아웃 (단위 : 초)
     */
    var startNavigationTimeoutSec = ProfileManager.getPutInt(TIMEOUT_SEC_KEY, 30)
        set(value) {
            ProfileManager.putInt(TIMEOUT_SEC_KEY, value)
            field = value
        }

    /**
     * 서기에게 명령할 트래킹 모드 진행 선속도를 설정한다
     */
    private val LINEAR_SPEED_KEY = CLASS_NAME + "startNavigationLinearSpeed"
    /**
     * Stored as a float under its own key, separate from the integer settings above.
     */
    var startNavigationLinearSpeed = ProfileManager.getPutFloat(LINEAR_SPEED_KEY, 0.2f)
        set(value) {
            ProfileManager.putFloat(LINEAR_SPEED_KEY, value)
            field = value
        }

    /**
     * 서기에게 명령할 트래킹 모드 진행 회전 속도를 설정한다
     */
    private val ANGULAR_SPEED_KEY = CLASS_NAME + "startNavigationAngularSpeed"
    var startNavigationAngularSpeed = ProfileManager.getPutFloat(ANGULAR_SPEED_KEY, 1.0f)
        set(value) {
            ProfileManager.putFloat(ANGULAR_SPEED_KEY, value)
            field = value
        }

    /**
     * Not backed by ProfileManager, so every new instance starts at 30 and changes are not stored.
     */
    var promotePausedSceneTaskTimeoutSec = 30
}

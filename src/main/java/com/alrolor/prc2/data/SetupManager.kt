package com.alrolor.prc2.data

/**
 * Timeouts (seconds) and retry counts of the Init, Open/Move and Rest/Charge flows, and the
 * robot's navigation parameters. Only the Robot values are persisted.
 */
object SetupManager {

    object Init {
        /**
         * 초기화 실패 씬을 몇 초 후에 종료할 지 설정합니다.
         */
        var initShowFailSceneTimeoutSec = 10

        /**
         * 초기화를 최대 몇 번 시도할 지 설정합니다.
         */
        var initTryMaxCount = 3
    }

    object Open {
        /**
         * 운영 종료 예정 씬을 몇 초 후에 종료할 지 설정합니다.
         */
        var openShowCloseSceneTimeoutSec = 10

        object Move {
            /**
             * 대기 장소의 POI 이름입니다.
             */
            var initPosPoi = "대기장소"

            var leaveShowStartSceneTimeoutSec = 5
            var leaveStartSceneTimeoutSec = 30
            /**
             * 충전기에서 나올 때의 속도와 거리입니다.
             */
            var leaveChargePileSpeed = 0.2f
            var leaveChargePileDistance = 0.5f
            var leaveShowFailSceneTimeoutSec = 10
            var leaveShowFailSceneTryCountMax = 3

            var navigationShowStartSceneTimeoutSec = 5
            var navigationShowFailSceneTimeoutSec = 10
            var navigationShowFailSceneTryCountMax = 3
        }
    }

    object Rest {
        /**
         * 운영 시작 예정 씬을 몇 초 후에 종료할 지 설정합니다.
         */
        var restShowCloseSceneTimeoutSec = 10

        object Charge {
            var chargeShowStartSceneTimeoutSec = 5
            var chargeShowFailSceneTimeoutSec = 10
            var chargeShowFailSceneTryCountMax = 3
            var chargeStartSceneTimeoutSec = 120

            /**
             * 충전 장소로 이동하는 startCharge 의 타임 아웃 (단위 : 초)
             */
            var startChargeTimeoutSec = 100
        }
    }

    object Robot {
        // Saved settings are stored under this spelling of the prefix.
        private const val CLASS_NAME = "SetupManger::Robot::"
        private const val TIMEOUT_SEC_KEY = CLASS_NAME + "startNavigationTimeoutSec"
        private const val LINEAR_SPEED_KEY = CLASS_NAME + "startNavigationLinearSpeed"
        private const val ANGULAR_SPEED_KEY = CLASS_NAME + "startNavigationAngularSpeed"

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
        var startNavigationLinearSpeed = ProfileManager.getPutFloat(LINEAR_SPEED_KEY, 0.2f)
            set(value) {
                ProfileManager.putFloat(LINEAR_SPEED_KEY, value)
                field = value
            }

        /**
         * 서기에게 명령할 트래킹 모드 진행 회전 속도를 설정한다
         */
        var startNavigationAngularSpeed = ProfileManager.getPutFloat(ANGULAR_SPEED_KEY, 1.0f)
            set(value) {
                ProfileManager.putFloat(ANGULAR_SPEED_KEY, value)
                field = value
            }
    }
}

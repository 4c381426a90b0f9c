package com.alrolor.prc2.data.mode

import com.alrolor.prc2.data.ProfileManager

/**
 * Timeouts here are in seconds. Only the Guide values backed by profile keys survive a restart;
 * the rest start from their initial values each run.
 */
object DentalModeManager {

    /**
     * 치과 모드로 변경되었음을 알리는 씬을 띄우는 시간입니다.
     */
    const val dentalShowChangeModeSceneTimeoutSec = 5

    /**
     * These timeouts are plain properties, so changes last only until the process ends.
     */
    class Accept {

        companion object {

            /**
             * 접수 확인용 팝업 씬을 띄우고 사용자가 확인 버튼을 누르지 않을 때 자동으로 종료하기 전까지 기다릴 시간(초)을 설정합니다.
             */
            var showOkTimeoutSec = 10

            /**
             * 진료내역 추가 시작을 알리기 위해 띄우는 팝업 씬을 몇 초 후에 종료할 지 설정합니다.
             */
            var addTreatmentStartPopupTimeoutSec = 5

            /**
             * 진료내역 추가가 실패했을 때를 알리기 위해 띄우는 팝업 씬을 몇 초 후에 종료할 지 설정합니다.
             */
            var addTreatmentFailPopupTimeoutSec = 5
        }

        class Phone {

            companion object {

                /**
                 * 예약 조회가 시작했을 때를 알리기 위해 띄우는 팝업 씬을 몇 초 후에 종료할 지 설정합니다.
                 */
                var getReservationStartPopupTimeoutSec = 30

                /**
                 * 예약 리스트 조회가 실패 했을 때를 알리기 위해 띄우는 팝업 씬을 몇 초 후에 종료할 지 설정합니다.
                 */
                var getReservationFailPopupTimeoutSec = 5

                /**
                 * 예약 리스트 조회 결과를 알리기 위해 띄우는 팝업 씬을 몇 초 후에 종료할 지 설정합니다.
                 */
                var getReservationOkPopupTimeoutSec = 5

                /**
                 * 생년월일로 환자를 선택하기 위해 띄우는 팝업 씬을 몇 초 후에 종료할 지 설정합니다.
                 */
                var confirmPatientByBirthPopupTimeoutSec = 5

                /**
                 * 전화번호로 환자를 선택하기 위해 띄우는 팝업 씬을 몇 초 후에 종료할 지 설정합니다.
                 */
                var confirmPatientByPhonePopupTimeoutSec = 5

                /**
                 * 예약 리스트가 없다는 것을 알리기 위해 띄우는 씬을 몇 초 후에 종료할 지 설정합니다.
                 */
                var showNoItemSceneTimeoutSec = 10
            }
        }

        class Qr {

            companion object {

                /**
                 * 환자 정보 조회가 시작했을 때를 알리기 위해 띄우는 팝업 씬을 몇 초 후에 종료할 지 설정합니다.
                 */
                var checkPatientStartTimeoutSec = 30

                /**
                 * 환자 정보 조회가 실패 했을 때를 알리기 위해 띄우는 팝업 씬을 몇 초 후에 종료할 지 설정합니다.
                 */
                var checkPatientFailTimeoutSec = 5
            }
        }
    }

    class Guide {

        companion object {

            @Suppress("MemberVisibilityCanBePrivate")
            private const val CLASS_NAME = "DentalModeManager::Guide::"
            /**
             * Saved values are looked up by these exact strings, so renaming the prefix or key
             * text loses previously stored settings.
             */
            private const val GUIDE_CALL_BY_NO_CONFIRM_SCENE_TIMEOUT_SEC_KEY = CLASS_NAME + "guidCallByNoConfirmSceneTimeoutSec"
            private const val CALL_PATIENT_LIST_TIMEOUT_SEC_KEY = CLASS_NAME + "callPatientListTimeoutSec"

            /**
             * Not persisted; it returns to its initial value on each start.
             */
            var isCallPatientConfirm = false
            var callPosPoi = "호출장소"

            /**
             * 번호로 환자를 호출하는 확인 씬을 몇 초 후에 종료할 지 설정합니다.
             */
            var guideCallByNoConfirmSceneTimeoutSec: Int = ProfileManager.getPutInt(GUIDE_CALL_BY_NO_CONFIRM_SCENE_TIMEOUT_SEC_KEY, 60)
                set(value) {
                    // The profile is written before the field.
                    ProfileManager.putInt(GUIDE_CALL_BY_NO_CONFIRM_SCENE_TIMEOUT_SEC_KEY, value)
                    field = value
                }

            /**
             * 안내 진료를 수행하다 오류가 발생했을 때를 알리기 위해 씬을 자동으로 종료하는 시간(초)을 설정합니다.
             */
            var guideShowFailSceneTaskTimeoutSec = 10

            /**
             * 안내 진료를 완료했을 때를 알리기 위해 씬을 자동으로 종료하는 시간(초)을 설정합니다.
             */
            var guideShowCompleteSceneTimeoutSec = 10

            /**
             * 환자 리스트를 받았을 때 몇 초 동안 유효한지 설정합니다.
             */
            var callPatientListTimeoutSec: Int = ProfileManager.getPutInt(CALL_PATIENT_LIST_TIMEOUT_SEC_KEY, 180)
                set(value) {
                    // Same order as the other setter: persist first, then update the field.
                    ProfileManager.putInt(CALL_PATIENT_LIST_TIMEOUT_SEC_KEY, value)
                    field = value
                }
        }
    }
}

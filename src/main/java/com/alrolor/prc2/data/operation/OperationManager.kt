package com.alrolor.prc2.data.operation

import java.time.LocalDateTime
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.update

/**
 * 전체 영업여부를 보관하는 매니저.
 */
object OperationManager {

    private val isOpenMsf = MutableStateFlow(false)
    val isOpenSf = isOpenMsf.asStateFlow()

    // 연장을 시작한 시각
    private var extendTime: LocalDateTime? = null

    // 연장이 유지되는 시간(초)
    private const val operationExtendTimeSec = 60L

    fun setIsOpen(isOpen: Boolean) {
        // Any explicit open or closed change also ends a running extension.
        resetExtendTime()
        isOpenMsf.update {
            isOpen
        }
    }

    // 연장 중에 있는 지 체크 함.
    fun isExtend(): Boolean {
        val extendTime = extendTime ?: return false

        val currentTime = LocalDateTime.now()
        val checkTime = extendTime.plusSeconds(operationExtendTimeSec)
        // Strict comparison: if extended at time t, this is true until just before t+60s and false
        // from exactly t+60s on.
        return currentTime < checkTime
    }

    // 연장 시작 시각을 현재 시각으로 기록
    fun setExtendTime() {
        this.extendTime = LocalDateTime.now()
    }

    fun resetExtendTime() {
        this.extendTime = null
    }

}

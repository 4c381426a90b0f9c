package com.alrolor.prc2.view.emergency

import androidx.compose.runtime.mutableStateOf
import androidx.lifecycle.ViewModel
import com.alrolor.prc2.data.RobotManager
import androidx.lifecycle.viewModelScope
import kotlinx.coroutines.launch

class EmergencyVM : ViewModel() {
    /**
     * A null emergency status, before the robot has reported one, shows nothing.
     */
    private val isShowMs = mutableStateOf(RobotManager.isEmergencySf.value == true)
    init {
        viewModelScope.launch { RobotManager.isEmergencySf.collect { isShowMs.value = it == true } }
    }
    val isShow get() = isShowMs.value
}

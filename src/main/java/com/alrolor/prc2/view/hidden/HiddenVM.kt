/*
 * Mirrors HiddenManager's state flow into Compose state. It starts from the flow's current value
 * and updates while viewModelScope lives, so composables reading hiddenView recompose.
 */
package com.alrolor.prc2.view.hidden

import androidx.compose.runtime.mutableStateOf
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import kotlinx.coroutines.launch

class HiddenVM : ViewModel() {
    private val hiddenViewMs = mutableStateOf(HiddenManager.hiddenViewSf.value)
    init {
        viewModelScope.launch {
            HiddenManager.hiddenViewSf.collect { hiddenViewMs.value = it }
        }
    }
    val hiddenView get() = hiddenViewMs.value
}

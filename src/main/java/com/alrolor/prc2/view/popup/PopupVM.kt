/*
 * Mirrors PopupManager's isShow flag and current popup view into Compose state, with one
 * viewModelScope collector each. Composables reading isShow or popupView then recompose when
 * either value changes.
 */
package com.alrolor.prc2.view.popup

import androidx.compose.runtime.mutableStateOf
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import kotlinx.coroutines.launch

class PopupVM : ViewModel() {
    /**
     * Seeded with the flows' current values, so the first read needs no emission.
     */
    private val isShowMs = mutableStateOf(PopupManager.isShowSf.value)
    private val popupViewMs = mutableStateOf(PopupManager.popupViewSf.value)
    init {
        viewModelScope.launch { PopupManager.isShowSf.collect { isShowMs.value = it } }
        viewModelScope.launch { PopupManager.popupViewSf.collect { popupViewMs.value = it } }
    }
    val isShow get() = isShowMs.value
    val popupView get() = popupViewMs.value
}

package com.alrolor.prc2.view.caption

import androidx.compose.runtime.mutableStateOf
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import kotlinx.coroutines.launch

class CaptionVM : ViewModel() {
    /**
     * Seeded with the flows' current values, so the first read needs no emission.
     */
    private val isShowMs = mutableStateOf(CaptionManager.isShowSf.value)
    private val captionViewMs = mutableStateOf(CaptionManager.captionViewSf.value)
    init {
        // One collector per flow, since collect suspends for as long as the flow lives.
        viewModelScope.launch { CaptionManager.isShowSf.collect { isShowMs.value = it } }
        viewModelScope.launch { CaptionManager.captionViewSf.collect { captionViewMs.value = it } }
    }
    val isShow get() = isShowMs.value
    val captionView get() = captionViewMs.value
}

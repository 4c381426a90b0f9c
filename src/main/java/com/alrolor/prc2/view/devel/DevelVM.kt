/*
 * Mirrors DevelManager's three StateFlows into Compose state, so a composable reading isShow,
 * develTabListView or develTabView recomposes when that value changes. The collectors run in
 * viewModelScope and stop when the ViewModel is cleared.
 */
package com.alrolor.prc2.view.devel

import androidx.compose.runtime.mutableStateOf
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import kotlinx.coroutines.launch

class DevelVM : ViewModel() {
    /**
     * Seeded with the flows' current values, so the first read needs no emission.
     */
    private val isShowMs = mutableStateOf(DevelManager.isShowSf.value)
    private val develTabListViewMs = mutableStateOf(DevelManager.develTabListViewSf.value)
    private val develTabViewMs = mutableStateOf(DevelManager.develTabViewSf.value)
    /**
     * Each flow needs its own coroutine because collecting a StateFlow never returns.
     */
    init {
        viewModelScope.launch { DevelManager.isShowSf.collect { isShowMs.value = it } }
        viewModelScope.launch { DevelManager.develTabListViewSf.collect { develTabListViewMs.value = it } }
        viewModelScope.launch { DevelManager.develTabViewSf.collect { develTabViewMs.value = it } }
    }
    val isShow get() = isShowMs.value
    val develTabListView get() = develTabListViewMs.value
    val develTabView get() = develTabViewMs.value
}

/*
 * Mirrors AdminManager's three state flows into Compose state, so composables that read isShow,
 * adminTabListView or adminTabView recompose when a flow emits.
 */
package com.alrolor.prc2.view.admin

import androidx.compose.runtime.mutableStateOf
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import kotlinx.coroutines.launch

class AdminVM : ViewModel() {
    /**
     * Seeded with the flows' current values, so the first read needs no emission.
     */
    private val isShowMs = mutableStateOf(AdminManager.isShowSf.value)
    private val adminTabListViewMs = mutableStateOf(AdminManager.adminTabListViewSf.value)
    private val adminTabViewMs = mutableStateOf(AdminManager.adminTabViewSf.value)
    init {
        // Each collector runs until viewModelScope is cancelled when the ViewModel is cleared, so
        // no update arrives after that.
        viewModelScope.launch { AdminManager.isShowSf.collect { isShowMs.value = it } }
        viewModelScope.launch { AdminManager.adminTabListViewSf.collect { adminTabListViewMs.value = it } }
        viewModelScope.launch { AdminManager.adminTabViewSf.collect { adminTabViewMs.value = it } }
    }
    val isShow get() = isShowMs.value
    val adminTabListView get() = adminTabListViewMs.value
    val adminTabView get() = adminTabViewMs.value
}

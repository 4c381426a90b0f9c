package com.alrolor.prc2.view.admin.tab

import androidx.compose.runtime.MutableIntState
import com.alrolor.prc2.view.admin.AdminTabView

class GuidCallSaveClick(
    private val adminTabView: AdminTabView.DentalMode,
    private val state: MutableIntState
    ): () -> Unit
{
    override fun invoke() {
        // Only this pushes the value; changing the slider updates local state alone.
        adminTabView.onGuidCallByNoConfirmSceneTimeoutSec(state.intValue)
    }
}

/*
 * Lets the admin pick the app's operating mode with radio buttons. ModeAdminTab snapshots
 * ModeManager.modeSf.value into an AdminTabView.Mode. ModeAdminTabScreen marks the radio button
 * whose constant equals that snapshot. A click goes through onMode to ModeManager.setMode and then
 * to updateAdminTabView, so the selection moves only after the stored mode has changed.
 */
package com.alrolor.prc2.view.admin.tab

import com.alrolor.prc2.data.mode.ModeManager
import com.alrolor.prc2.view.admin.AdminManager
import com.alrolor.prc2.view.admin.AdminTab
import com.alrolor.prc2.view.admin.AdminTabView
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.LazyRow
import androidx.compose.material3.RadioButton
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.unit.dp
import com.alrolor.prc2.view.admin.AdminText

class ModeAdminTab(
    adminManager: AdminManager
) : AdminTab(adminManager) {
    override val name: String
        get() = "모드"

    override fun getAdminTabView(): AdminTabView =
        AdminTabView.Mode(
            mode = ModeManager.modeSf.value,
            onMode = { onSetMode(it) }
        )

    private fun onSetMode(mode: ModeManager.Mode) {
        // The view is rebuilt after setMode so getAdminTabView reads modeSf.value again.
        ModeManager.setMode(mode)
        updateAdminTabView()
    }
}

@Composable
fun ModeAdminTabScreen(adminTabView: AdminTabView.Mode) {
    LazyColumn(
        contentPadding = PaddingValues(horizontal = 30.dp, vertical = 10.dp)
    ) {
        item {
            // Labels indexed by ModeManager.Mode ordinal
            val name = arrayOf("진료 모드", "홍보 모드")
            LazyRow(
                verticalAlignment = Alignment.CenterVertically
            ) {
                // Draws one radio button and label per Mode constant, in declaration order; a new
                // constant also needs a label in the array above, or name[ordinal] throws
                // ArrayIndexOutOfBoundsException.
                ModeManager.Mode.values().forEach { enumMode ->
                    item {
                        RadioButton(
                            selected = adminTabView.mode == enumMode,
                            onClick = {
                                adminTabView.onMode(enumMode)
                            }
                        )
                        AdminText(name[enumMode.ordinal])
                    }
                }
            }
        }
    }
}

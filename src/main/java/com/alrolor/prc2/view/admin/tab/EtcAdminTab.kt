/*
 * Provides the admin controls for showing or hiding the developer button and for ending the app.
 * EtcAdminTab builds an AdminTabView.Etc snapshot from the shared HiddenManager flag and two
 * callbacks. EtcAdminTabScreen draws that snapshot and routes user input back through the
 * callbacks. A switch change writes HiddenManager.isDevelButtonShow before calling
 * updateAdminTabView, so the next snapshot carries the new flag.
 */
package com.alrolor.prc2.view.admin.tab

import com.alrolor.prc2.view.admin.AdminManager
import com.alrolor.prc2.view.admin.AdminTab
import com.alrolor.prc2.view.admin.AdminTabView
import com.alrolor.prc2.view.hidden.HiddenManager
import kotlin.system.exitProcess
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.LazyRow
import androidx.compose.material3.Button
import androidx.compose.material3.Switch
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.unit.dp
import com.alrolor.prc2.view.admin.AdminText

class EtcAdminTab(
    adminManager: AdminManager
) : AdminTab(adminManager) {
    override val name: String
        get() = "기타"

    /**
     * Reads the flag when called, so each call yields a fresh snapshot; the lambdas forward to the
     * private handlers below.
     */
    override fun getAdminTabView(): AdminTabView =
        AdminTabView.Etc(
            isDevelButtonShow = HiddenManager.isDevelButtonShow,
            onIsDevelButtonShow = { onIsDevelButtonShow(it) },
            onExit = { onExit() }
        )

    private fun onIsDevelButtonShow(isDevelButtonShow: Boolean) {
        HiddenManager.isDevelButtonShow = isDevelButtonShow
        updateAdminTabView()
    }

    /**
     * Asks the JVM to run pending finalizers, then ends the whole process with status 0; nothing
     * after exitProcess runs.
     */
    private fun onExit() {
        System.runFinalization()
        exitProcess(0)
    }
}

@Composable
fun EtcAdminTabScreen(adminTabView: AdminTabView.Etc) {
    LazyColumn(
        contentPadding = PaddingValues(horizontal = 30.dp, vertical = 10.dp)
    ) {
        item {
            LazyRow(
                verticalAlignment = Alignment.CenterVertically
            ) {
                item {
                    // The switch shows the stored flag; it moves once the rebuilt view passes it back.
                    Switch(
                        checked = adminTabView.isDevelButtonShow,
                        onCheckedChange = { adminTabView.onIsDevelButtonShow(it) }
                    )
                    AdminText("   개발자 버튼 표시")
                }
            }
        }
        item {
            Button(onClick = { adminTabView.onExit() }) {
                AdminText("앱 종료")
            }
        }
    }
}

package com.alrolor.prc2.view.admin

import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.material3.Button
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.AnnotatedString
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.TextUnit
import androidx.compose.ui.unit.sp

import com.alrolor.prc2.data.task.PrcBlackBg
import com.alrolor.prc2.view.admin.tab.AppUpdateAdminTabScreen
import com.alrolor.prc2.view.admin.tab.DentalModeAdminTabScreen
import com.alrolor.prc2.view.admin.tab.EtcAdminTabScreen
import com.alrolor.prc2.view.admin.tab.ModeAdminTabScreen
import com.alrolor.prc2.view.admin.tab.OperationScheduleAdminTabScreen
import com.alrolor.prc2.view.admin.tab.OperationSystemAdminTabScreen
import com.alrolor.prc2.view.admin.tab.PromoteModeAdminTabScreen
import com.alrolor.prc2.view.admin.tab.ResourceUpdateAdminTabScreen
import com.alrolor.prc2.view.admin.tab.RobotAdminTabScreen

/**
 * Lays out a Close button above a row of tab buttons and the given tab contents, all on the black
 * background.
 */
@Composable
fun BaseAdminScreen(
    adminTabListView: AdminTabListView,
    contents: @Composable () -> Unit
) {
    Surface(modifier = Modifier.fillMaxSize()){
        PrcBlackBg {
            Column(modifier = Modifier.fillMaxSize()) {
                // Closes the admin screen
                Button(onClick = { adminTabListView.onIsShow(false) }) {
                    AdminText(text = "Close")
                }
                Row(modifier = Modifier.fillMaxSize()) {
                    Column {
                        // The index passed to onSelTab is the button's position in tabNameList, so
                        // the order of names fixes which tab each button selects.
                        adminTabListView.tabNameList.forEachIndexed { tab, tabName ->
                            Button(onClick = { adminTabListView.onSelTab(tab) }) {
                                AdminText(text = tabName)
                            }
                        }
                    }
                    // The selected tab's content is drawn to the right of the tab button column,
                    // in the same full-size row.
                    contents()
                }
            }
        }
    }
}

@Composable
fun AdminTabScreen(adminTabView: AdminTabView?) {
    // A null tab view draws nothing.
    if (adminTabView == null){
        return
    }
    // Any tab view type not listed below falls into the else branch and draws nothing.
    when (adminTabView) {
        is AdminTabView.OperationSchedule -> OperationScheduleAdminTabScreen(adminTabView)
        is AdminTabView.OperationSystem -> OperationSystemAdminTabScreen(adminTabView)
        is AdminTabView.Robot -> RobotAdminTabScreen(adminTabView)
        is AdminTabView.Mode -> ModeAdminTabScreen(adminTabView)
        is AdminTabView.DentalMode -> DentalModeAdminTabScreen(adminTabView)
        is AdminTabView.PromoteMode -> PromoteModeAdminTabScreen(adminTabView)
        is AdminTabView.AppUpdate -> AppUpdateAdminTabScreen(adminTabView)
        is AdminTabView.ResourceUpdate -> ResourceUpdateAdminTabScreen(adminTabView)
        is AdminTabView.Etc -> EtcAdminTabScreen(adminTabView)
        else -> {}
    }
}

@Composable
fun AdminText(
    text: AnnotatedString,
    color: Color = AdminManager.textColor,
    fontSize: TextUnit = AdminManager.fontSize
){
    Text(text = text, color = color, fontSize = fontSize)
}

/**
 * String overload of the AnnotatedString version above, with the same AdminManager defaults.
 */
@Composable
fun AdminText(
    text: String,
    color: Color = AdminManager.textColor,
    fontSize: TextUnit = AdminManager.fontSize
){
    Text(text = text, color = color, fontSize = fontSize)
}

/**
 * Unlike AdminText, this centers its text and defaults to 8 sp light gray.
 */
@Composable
fun AdminSmallText(
    text: String,
    color: Color = Color.LightGray,
    fontSize: TextUnit = 8.sp
){
    Text(text = text, color = color, fontSize = fontSize, textAlign = TextAlign.Center)
}

/*
 * Keeps the admin screen's state in one singleton: whether it is shown, which tab is selected, and
 * the matching list and tab views, all published as StateFlows. BaseAdminScreen's buttons call the
 * lambdas in AdminTabListView, which lead back to setIsShow and onSelTab. Those methods call
 * hide() or show() on the affected tab, update the state, and rebuild the views. AdminTabScreen
 * then draws the screen that matches the current view's subtype. Each tab gets the manager itself,
 * so it can call updateAdminTabView after its own changes.
 */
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
import com.alrolor.prc2.view.admin.tab.AppUpdateAdminTab
import com.alrolor.prc2.view.admin.tab.AppUpdateAdminTabScreen
import com.alrolor.prc2.view.admin.tab.DentalModeAdminTab
import com.alrolor.prc2.view.admin.tab.DentalModeAdminTabScreen
import com.alrolor.prc2.view.admin.tab.EtcAdminTab
import com.alrolor.prc2.view.admin.tab.EtcAdminTabScreen
import com.alrolor.prc2.view.admin.tab.ModeAdminTab
import com.alrolor.prc2.view.admin.tab.ModeAdminTabScreen
import com.alrolor.prc2.view.admin.tab.OperationScheduleAdminTab
import com.alrolor.prc2.view.admin.tab.OperationScheduleAdminTabScreen
import com.alrolor.prc2.view.admin.tab.OperationSystemAdminTab
import com.alrolor.prc2.view.admin.tab.OperationSystemAdminTabScreen
import com.alrolor.prc2.view.admin.tab.PromoteModeAdminTab
import com.alrolor.prc2.view.admin.tab.PromoteModeAdminTabScreen
import com.alrolor.prc2.view.admin.tab.ResourceUpdateAdminTab
import com.alrolor.prc2.view.admin.tab.ResourceUpdateAdminTabScreen
import com.alrolor.prc2.view.admin.tab.RobotAdminTab
import com.alrolor.prc2.view.admin.tab.RobotAdminTabScreen
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.update

// AdminTab들을 관리하고, 선택된 AdminTab이 변경되었을 때 새로운 AdminTabView를 내보낸다.
object AdminManager {
    /**
     * These colors and sizes are the defaults that AdminText uses. The other colors are shared by
     * whatever code reads them from here.
     */
    val textColor = Color.White
    val fontSize = 16.sp
    val highlightTextColor = Color(0xFFF2C94C)
    val warningTextColor = Color.Red
    val mainColor = Color(0xFF6650A4)
    val backgroundColor = Color.DarkGray

    // AdminTab 생성, in the order of the tab buttons
    private val adminTabArr: Array<AdminTab> = arrayOf(
        OperationScheduleAdminTab(this),
        OperationSystemAdminTab(this),
        RobotAdminTab(this),
        ModeAdminTab(this),
        DentalModeAdminTab(this),
        PromoteModeAdminTab(this),
        AppUpdateAdminTab(this),
        ResourceUpdateAdminTab(this),
        EtcAdminTab(this),
    )
    /**
     * Index into adminTabArr, starting at the first tab. It is not a flow, so a change reaches the
     * UI only through a rebuilt AdminTabListView.
     */
    private var selTab = 0

    private val isShowMsf = MutableStateFlow(false)
    val isShowSf: StateFlow<Boolean> = isShowMsf.asStateFlow()

    /**
     * Initializers run in declaration order, so this line must stay below adminTabArr and selTab,
     * which getAdminTabListView reads.
     */
    private val adminTabListViewMsf = MutableStateFlow(getAdminTabListView())
    val adminTabListViewSf: StateFlow<AdminTabListView> = adminTabListViewMsf.asStateFlow()

    /**
     * Null while the admin screen is hidden, so no tab view is built then.
     */
    private val adminTabViewMsf = MutableStateFlow<AdminTabView?>(null)
    val adminTabViewSf: StateFlow<AdminTabView?> = adminTabViewMsf.asStateFlow()

    private fun getAdminTabListView() = AdminTabListView(
        onIsShow = { setIsShow(it) },
        adminTabArr = adminTabArr,
        selTab = selTab,
        onSelTab = { onSelTab(it) },
    )

    // The shown tab gets show() on open and hide() on close.
    fun setIsShow(isShow: Boolean) {
        // Returns early when the value does not change, so calling setIsShow(true) twice runs
        // show() only once.
        if (isShowMsf.value == isShow) return
        if (isShow) adminTabArr[selTab].show() else adminTabArr[selTab].hide()
        // The flag must be set before updateAdminTabView, because that method reads
        // isShowMsf.value to choose between a tab view and null.
        isShowMsf.update { isShow }
        updateAdminTabView()
    }

    /**
     * The index comes from the position of a button in tabNameList, so that list must follow the
     * order of adminTabArr. Choosing the tab that is already selected hides it and then shows it
     * again. An index outside the array throws.
     */
    private fun onSelTab(tab: Int) {
        adminTabArr[selTab].hide()
        selTab = tab
        adminTabArr[selTab].show()
        // The list view is rebuilt so that the selTab it holds matches the new selection.
        adminTabListViewMsf.update { getAdminTabListView() }
        updateAdminTabView()
    }

    // AdminTab의 변경사항을 적용시키는 함수
    fun updateAdminTabView() {
        // Each call asks the selected tab for a fresh view while the screen is shown and stores
        // null otherwise. Tabs can call this to publish their own changes.
        adminTabViewMsf.update { if (isShowMsf.value) adminTabArr[selTab].getAdminTabView() else null }
    }
}

@Composable
fun BaseAdminScreen(
    adminTabListView: AdminTabListView,
    contents: @Composable () -> Unit
) {
    // The layout puts a Close button on top, with the tab buttons in a left column and the
    // selected tab's contents to their right.
    Surface(modifier = Modifier.fillMaxSize()){
        PrcBlackBg {
            Column(modifier = Modifier.fillMaxSize()) {
                // Closes the admin screen
                Button(onClick = { adminTabListView.onIsShow(false) }) {
                    AdminText(text = "Close")
                }
                Row(modifier = Modifier.fillMaxSize()) {
                    Column {
                        // The button's position in the list is the tab index passed to onSelTab.
                        adminTabListView.tabNameList.forEachIndexed { tab, tabName ->
                            Button(onClick = { adminTabListView.onSelTab(tab) }) {
                                AdminText(text = tabName)
                            }
                        }
                    }
                    contents()
                }
            }
        }
    }
}

@Composable
fun AdminTabScreen(adminTabView: AdminTabView?) {
    // A null view means the admin screen is hidden, so nothing is drawn.
    if (adminTabView == null){
        return
    }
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
    // This overload takes styled text. The overload below takes a plain String and uses the same
    // defaults.
    Text(text = text, color = color, fontSize = fontSize)
}

@Composable
fun AdminText(
    text: String,
    color: Color = AdminManager.textColor,
    fontSize: TextUnit = AdminManager.fontSize
){
    Text(text = text, color = color, fontSize = fontSize)
}

@Composable
fun AdminSmallText(
    text: String,
    color: Color = Color.LightGray,
    fontSize: TextUnit = 8.sp
){
    // Unlike AdminText, this draws centered text and does not use the AdminManager defaults.
    Text(text = text, color = color, fontSize = fontSize, textAlign = TextAlign.Center)
}

/*
 * Holds the developer overlay's state in one object and publishes it as three StateFlows: whether
 * it is shown, the tab list with the selected index, and the selected tab's view. setIsShow and
 * the list view's callbacks change that state, and each change ends in updateDevelTabView, which
 * rebuilds the view from the selected tab only while the overlay is shown and publishes null
 * otherwise. Tabs also call updateDevelTabView when their own watched data changes.
 * BaseDevelScreen draws the Close and tab buttons from the list view, and DevelTabScreen picks the
 * screen for the view's variant.
 */
package com.alrolor.prc2.view.devel

import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.material3.Button
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import com.alrolor.prc2.data.task.PrcBlackBg
import com.alrolor.prc2.view.devel.tab.GeneralDevelTab
import com.alrolor.prc2.view.devel.tab.GeneralDevelTabScreen
import com.alrolor.prc2.view.devel.tab.MqttDevelTab
import com.alrolor.prc2.view.devel.tab.MqttDevelTabScreen
import com.alrolor.prc2.view.devel.tab.RobotDevelTab
import com.alrolor.prc2.view.devel.tab.RobotDevelTabScreen
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.update

/**
 * Twin of AdminManager for the developer tabs. Tabs may log before ProfileManager.init, so the
 * robot and mqtt tabs are made on first use and no tab view is built while the screen is hidden.
 */
object DevelManager {
    /**
     * Built as soon as the object is first touched, unlike the two lazy tabs below.
     */
    val generalDevelTab = GeneralDevelTab(this)
    val robotDevelTab by lazy { RobotDevelTab(this) }
    val mqttDevelTab by lazy { MqttDevelTab(this) }
    /**
     * The array order fixes the tab indexes: 0 general, 1 robot, 2 mqtt. Reading it creates both
     * lazy tabs.
     */
    private val develTabArr: Array<DevelTab> by lazy { arrayOf(generalDevelTab, robotDevelTab, mqttDevelTab) }
    /**
     * An index into develTabArr, starting on the general tab. It is not range-checked; the tab
     * buttons only pass indexes from forEachIndexed over this same array.
     */
    private var selTab = 0

    private val isShowMsf = MutableStateFlow(false)
    val isShowSf: StateFlow<Boolean> = isShowMsf.asStateFlow()

    /**
     * Lazy, so the tab array and its lazy tabs are only built when develTabListViewSf is first
     * read.
     */
    private val develTabListViewMsf by lazy { MutableStateFlow(getDevelTabListView()) }
    val develTabListViewSf: StateFlow<DevelTabListView> get() = develTabListViewMsf.asStateFlow()

    private val develTabViewMsf = MutableStateFlow<DevelTabView?>(null)
    val develTabViewSf: StateFlow<DevelTabView?> = develTabViewMsf.asStateFlow()

    /**
     * The view captures selTab as a value, so every selection change must publish a new list view.
     */
    private fun getDevelTabListView() = DevelTabListView(
        onIsShow = { setIsShow(it) },
        develTabArr = develTabArr,
        selTab = selTab,
        onSelTab = { onSelTab(it) },
    )

    fun setIsShow(isShow: Boolean) {
        // The flag is set first because updateDevelTabView reads it; setIsShow(false) therefore
        // publishes a null tab view.
        isShowMsf.update { isShow }
        updateDevelTabView()
    }

    private fun onSelTab(tab: Int) {
        selTab = tab
        develTabListViewMsf.update { getDevelTabListView() }
        updateDevelTabView()
    }

    fun updateDevelTabView() {
        // The view is rebuilt on every call, so it is a fresh snapshot of the selected tab's data.
        develTabViewMsf.update { if (isShowMsf.value) develTabArr[selTab].getDevelTabView() else null }
    }
}

/**
 * Like BaseAdminScreen: a Close button above a column of tab buttons and the given tab contents.
 */
@Composable
fun BaseDevelScreen(
    develTabListView: DevelTabListView,
    contents: @Composable () -> Unit
) {
    Surface(modifier = Modifier.fillMaxSize()) {
        PrcBlackBg {
            Column(modifier = Modifier.fillMaxSize()) {
                Button(onClick = { develTabListView.onIsShow(false) }) {
                    Text(text = "Close")
                }
                Row(modifier = Modifier.fillMaxSize()) {
                    Column {
                        // The index passed to onSelTab is the button's position, which matches
                        // develTabArr.
                        develTabListView.develTabArr.forEachIndexed { tab, develTab ->
                            Button(onClick = { develTabListView.onSelTab(tab) }) {
                                Text(text = develTab.name)
                            }
                        }
                    }
                    // The tab contents take the rest of the row, to the right of the tab buttons.
                    contents()
                }
            }
        }
    }
}

@Composable
fun DevelTabScreen(develTabView: DevelTabView?) {
    when (develTabView) {
        is DevelTabView.General -> GeneralDevelTabScreen(develTabView)
        is DevelTabView.Robot -> RobotDevelTabScreen(develTabView)
        is DevelTabView.Mqtt -> MqttDevelTabScreen(develTabView)
        // Null while the overlay is hidden.
        null -> {}
    }
}

// The newest log line comes last.
@Composable
fun DevelLogScreen(logArr: Array<String>) {
    LazyColumn {
        items(logArr) { Text(text = it, color = Color.White) }
    }
}

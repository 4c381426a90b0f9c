/*
 * Sets the battery thresholds held in OperationCheckerManager.systemChecker.lowBatteryLevelRange.
 * OperationSystemAdminTab snapshots the range into an AdminTabView.OperationSystem, and
 * OperationSystemAdminTabScreen shows it as text and as a range slider. The slider reports a new
 * IntRange through onLowBatteryLevelRange. That callback stores the range and then calls
 * updateAdminTabView, so the text and the slider show the stored values. Per the shown text, first
 * is the level below which charging starts and last is the level charging runs up to.
 */
package com.alrolor.prc2.view.admin.tab

import com.alrolor.prc2.data.operation.OperationCheckerManager
import com.alrolor.prc2.view.admin.AdminManager
import com.alrolor.prc2.view.admin.AdminTab
import com.alrolor.prc2.view.admin.AdminTabView
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.material3.RangeSlider
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.SpanStyle
import androidx.compose.ui.text.buildAnnotatedString
import androidx.compose.ui.text.withStyle
import androidx.compose.ui.unit.dp
import com.alrolor.prc2.view.admin.AdminSmallText
import com.alrolor.prc2.view.admin.AdminText
import kotlin.math.roundToInt

class OperationSystemAdminTab(
    adminManager: AdminManager
) : AdminTab(adminManager) {
    override val name: String
        get() = "운영(시스템)"

    override fun getAdminTabView(): AdminTabView =
        AdminTabView.OperationSystem(
            lowBatteryLevelRange = OperationCheckerManager.systemChecker.lowBatteryLevelRange,
            onLowBatteryLevelRange = { onLowBatteryLevelRange(it) }
        )

    /**
     * Stores the range as given and then rebuilds; values arriving from the slider below are
     * multiples of 5 between 0 and 100.
     */
    private fun onLowBatteryLevelRange(lowBatteryLevelRange: IntRange) {
        OperationCheckerManager.systemChecker.lowBatteryLevelRange = lowBatteryLevelRange
        updateAdminTabView()
    }
}

@Composable
fun OperationSystemAdminTabScreen(adminTabView: AdminTabView.OperationSystem) {
    LazyColumn(
        contentPadding = PaddingValues(
            horizontal = 30.dp,
            vertical = 10.dp
        )
    ) {
        item {
            AdminText(
                text = buildAnnotatedString {
                    append("   배터리 충전 레벨: ")
                    withStyle(SpanStyle(color = AdminManager.highlightTextColor)) {
                        append(adminTabView.lowBatteryLevelRange.first.toString())
                    }
                    append(" 미만에서 충전 시작 ~ ")
                    withStyle(SpanStyle(color = AdminManager.highlightTextColor)) {
                        append(adminTabView.lowBatteryLevelRange.last.toString())
                    }
                    append(" 까지 충전")
                }
            )
        }
        item {
            // The slider works on 0..1; interval scales it to the battery percentage
            val interval = 100.0f
            Box(
                propagateMinConstraints = false,
                contentAlignment = Alignment.TopStart
            ) {
                // steps = 100 / 5 - 1 = 19 inner stops gives 21 positions (0.00, 0.05 … 1.00),
                // which map back to 0, 5 … 100 percent; 35 enters as 0.35 and leaves as 35 after
                // roundToInt.
                RangeSlider(
                    value = ((adminTabView.lowBatteryLevelRange.first / interval) ..
                            (adminTabView.lowBatteryLevelRange.last / interval)),
                    steps = (interval / 5).toInt() - 1,
                    onValueChange = {
                        adminTabView.onLowBatteryLevelRange(
                            IntRange(
                                (it.start * interval).roundToInt(),
                                (it.endInclusive * interval).roundToInt()
                            )
                        )
                    }
                )

                // Labels at 0, 25, 50, 75 and 100 percent, spread under the slider by
                // SpaceBetween.
                Row(
                    modifier = Modifier
                        .fillMaxSize()
                        .align(Alignment.BottomStart),
                    horizontalArrangement = Arrangement.SpaceBetween,
                    verticalAlignment = Alignment.Top
                ) {
                    AdminSmallText("0")
                    AdminSmallText("25")
                    AdminSmallText("50")
                    AdminSmallText("75")
                    AdminSmallText("100")
                }
            }
        }
    }
}

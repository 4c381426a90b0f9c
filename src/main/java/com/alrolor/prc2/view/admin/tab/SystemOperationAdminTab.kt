/*
 * Admin tab and screen for the battery charging range held by
 * OperationCheckerManager.systemChecker. The tab builds an AdminTabView.OperationSystem from the
 * checker's current lowBatteryLevelRange and a callback. The screen renders that view as
 * highlighted text plus a RangeSlider and sends each slider change to the callback. The callback
 * stores the range on the checker and then calls updateAdminTabView. The range is kept in whole
 * percent, 0..100.
 */
package com.alrolor.prc2.view.admin.tab

import com.alrolor.prc2.data.operation.OperationCheckerManager
import com.alrolor.prc2.view.admin.AdminManager
import com.alrolor.prc2.view.admin.AdminTab
import com.alrolor.prc2.view.admin.AdminTabView
import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.border
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.material3.RangeSlider
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.SpanStyle
import androidx.compose.ui.text.buildAnnotatedString
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.text.withStyle
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.alrolor.prc2.view.admin.AdminText
import kotlin.math.roundToInt

class SystemOperationAdminTab(adminManager: AdminManager) : AdminTab(adminManager) {
    override val name: String
        get() = "운영(시스템)"

    // Rebuilt on every access so the view reflects the checker's current values
    override fun getAdminTabView(): AdminTabView =
        with(OperationCheckerManager.systemChecker) {
            AdminTabView.OperationSystem(
                lowBatteryLevelRange = lowBatteryLevelRange,
                onLowBatteryLevelRange = { onLowBatteryLevelRange(it) },
            )
        }

    /**
     * Stores the range first and then refreshes, so the checker already holds the new range when
     * updateAdminTabView runs.
     */
    private fun onLowBatteryLevelRange(lowBatteryLevelRange: IntRange) {
        OperationCheckerManager.systemChecker.lowBatteryLevelRange = lowBatteryLevelRange
        updateAdminTabView()
    }
}

/**
 * Draws only from adminTabView and keeps no state of its own. A drag therefore shows no visible
 * change unless the callback leads to a new adminTabView being passed in.
 */
@Composable
fun SystemOperationAdminTabScreen(adminTabView: AdminTabView.OperationSystem) {
    Column(
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start
    ) {
        LazyColumn(
            modifier = Modifier
                .fillMaxSize()
                .padding(10.dp)
                .border(BorderStroke(0.dp, Color.Red))
        ) {
            item {
                AdminText(
                    buildAnnotatedString {
                        // Per its labels, the text shows the level where charging starts and then
                        // the level it charges up to, for example 20 and 80 for the range 20..80.
                        append("   배터리 충전 레벨: ")

                        withStyle(style = SpanStyle(color = AdminManager.highlightTextColor)) {
                            append(adminTabView.lowBatteryLevelRange.first.toString())
                        }

                        append(" ")
                        append("에서 충전 시작")

                        append(" ~ ")

                        withStyle(style = SpanStyle(color = AdminManager.highlightTextColor)) {
                            append(adminTabView.lowBatteryLevelRange.last.toString())
                        }

                        append(" ")
                        append("까지 충전")
                    }
                )
            }

            // The slider and its tick labels share one Box so the labels can be aligned to the
            // slider's bottom edge.
            item {
                Box {
                    // The slider works on 0..1 while the battery range is kept in percent.
                    val interval = 100f
                    // steps = 100 / 5 - 1 = 19 gives 21 positions, one every 5 percent. A drag to
                    // 0.35 multiplies back to 35, and roundToInt keeps float error from shifting
                    // the stored whole percent.
                    RangeSlider(
                        value = adminTabView.lowBatteryLevelRange.first.let { it.toFloat() / interval }..adminTabView.lowBatteryLevelRange.last.let { it.toFloat() / interval },
                        onValueChange = {
                            adminTabView.onLowBatteryLevelRange.invoke(IntRange(
                                (it.start * interval).roundToInt(),
                                (it.endInclusive * interval).roundToInt()
                            ))
                        },
                        steps = (interval.toInt() / 5) - 1
                    )

                    // Five labels spaced edge to edge mark 0, 25, 50, 75 and 100 percent, which is
                    // every fifth slider position.
                    Row(
                        modifier = Modifier
                            .fillMaxSize()
                            .align(Alignment.BottomStart),
                        horizontalArrangement = Arrangement.SpaceBetween,
                        verticalAlignment = Alignment.Top
                    ) {
                        Text(
                            text = "0",
                            textAlign = TextAlign.Center,
                            color = Color.LightGray,
                            fontSize = 8.sp
                        )
                        Text(
                            text = "25",
                            textAlign = TextAlign.Center,
                            color = Color.LightGray,
                            fontSize = 8.sp
                        )
                        Text(
                            text = "50",
                            textAlign = TextAlign.Center,
                            color = Color.LightGray,
                            fontSize = 8.sp
                        )
                        Text(
                            text = "75",
                            textAlign = TextAlign.Center,
                            color = Color.LightGray,
                            fontSize = 8.sp
                        )
                        Text(
                            text = "100",
                            textAlign = TextAlign.Center,
                            color = Color.LightGray,
                            fontSize = 8.sp
                        )
                    }
                }
            }
        }
    }
}

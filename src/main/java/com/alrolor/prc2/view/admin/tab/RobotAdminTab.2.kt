package com.alrolor.prc2.view.admin.tab

import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.runtime.Composable
import androidx.compose.runtime.mutableFloatStateOf
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.text.SpanStyle
import androidx.compose.ui.text.buildAnnotatedString
import androidx.compose.ui.text.withStyle
import androidx.compose.ui.unit.dp
import com.alrolor.prc2.view.admin.AdminManager
import com.alrolor.prc2.view.admin.AdminTabView
import com.alrolor.prc2.view.admin.AdminText

@Composable
fun RobotAdminTabScreen(adminTabView: AdminTabView.Robot) {
    // Seeded once from adminTabView. remember has no key, so new values on adminTabView do not
    // reach these states while this screen stays composed.
    val linearSpeed = remember { mutableFloatStateOf(adminTabView.linearSpeed) }
    val angularSpeed = remember { mutableFloatStateOf(adminTabView.angularSpeed) }
    val timeout = remember { mutableIntStateOf(adminTabView.timeout) }

    LazyColumn(
        contentPadding = PaddingValues(horizontal = 30.dp, vertical = 10.dp)
    ) {
        item {
            AdminText(
                text = buildAnnotatedString {
                    // The label reads linearSpeed directly, so it redraws live while the slider
                    // below writes to the same state.
                    append("이동 직선 속도: ")
                    withStyle(style = SpanStyle(color = AdminManager.highlightTextColor)) {
                        // Two decimals in the default locale, so 0.5 shows as "0.50", or "0,50"
                        // where a comma is the decimal separator.
                        append("%.2f".format(linearSpeed.floatValue))
                    }
                    append(" m/s")
                    withStyle(style = SpanStyle(color = AdminManager.warningTextColor)) {
                        append("   (경고) 속도가 너무 높으면 위험할 수 있습니다.")
                    }
                }
            )
        }
        item {
            LinearSpeedSlider(linearSpeed, adminTabView)
        }
        item {
            AngularSpeedLabel(angularSpeed)
        }
        item {
            AngularSpeedSlider(angularSpeed, adminTabView)
        }
        item {
            TimeoutLabel(timeout)
        }
        item {
            TimeoutSlider(timeout, adminTabView)
        }
        item {
            DividerItem()
        }
        item {
            RobotAdminTabSection(adminTabView)
        }
        item {
            DividerItem()
        }
        item {
            RobotAdminTabFooter(adminTabView = adminTabView)
        }
    }
}

package com.alrolor.prc2.view.admin.tab

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableIntState
import androidx.compose.ui.text.SpanStyle
import androidx.compose.ui.text.buildAnnotatedString
import androidx.compose.ui.text.withStyle
import com.alrolor.prc2.view.admin.AdminManager
import com.alrolor.prc2.view.admin.AdminText

@Composable
internal fun LazyItemScope.RobotAdminTabScreenItem5(
    timeout: MutableIntState
) {
    AdminText(
        buildAnnotatedString {
            append("회피 타임 아웃: ")
            withStyle(
                style = SpanStyle(
                    color = AdminManager.highlightTextColor
                )
            ) {
                // Only the number gets the highlight colour, and reading the state here redraws
                // the text when timeout changes.
                append(timeout.intValue.toString())
            }
            append(" sec")
        }
    )
}

package com.alrolor.prc2.view.admin.tab

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableIntState
import androidx.compose.ui.text.SpanStyle
import androidx.compose.ui.text.buildAnnotatedString
import androidx.compose.ui.text.withStyle

import com.alrolor.prc2.view.admin.AdminManager
import com.alrolor.prc2.view.admin.AdminText

/**
 * Reading intValue during composition makes this title redraw whenever the stay-seconds state
 * changes. Only the number sits in the highlighted span.
 */
class StaySecTitle(private val patrolStaySec: MutableIntState): @Composable (LazyItemScope.() -> Unit) {

    @Composable
    override fun invoke(itemScope: LazyItemScope) {
        AdminText(
            text = buildAnnotatedString {
                append("스팟 도착시 대기 시간: ")
                withStyle(style = SpanStyle(color = AdminManager.highlightTextColor)) {
                    append(patrolStaySec.intValue.toString())
                }
                append(" 초")
            }
        )
    }
}

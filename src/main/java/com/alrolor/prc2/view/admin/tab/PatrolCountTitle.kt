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
 * Instances act as lazy-list item content. Reading intValue during composition redraws the
 * highlighted number whenever the state changes, including live while the slider drags.
 */
class PatrolCountTitle(private val patrolCount: MutableIntState) : @Composable (LazyItemScope.() -> Unit) {

    @Composable
    override fun invoke(itemScope: LazyItemScope) {
        AdminText(
            text = buildAnnotatedString {
                append("순찰 스팟 갯수: ")
                withStyle(style = SpanStyle(color = AdminManager.highlightTextColor)) {
                    append(patrolCount.intValue.toString())
                }
                append(" 개")
            }
        )
    }
}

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
internal fun LazyItemScope.DentalModeCallTimeoutTextItem(
    state: MutableIntState,
) {
    AdminText(
        buildAnnotatedString {
            append("환자 호출 리스트 유효 시간: ")

            // Only the number takes the highlight colour. The label and unit stay plain.
            withStyle(
                style = SpanStyle(
                    color = AdminManager.highlightTextColor
                )
            ) {
                // Reading intValue here makes the text recompose as the slider moves.
                append("${state.intValue}")
            }

            append(" (초)")
        },
    )
}

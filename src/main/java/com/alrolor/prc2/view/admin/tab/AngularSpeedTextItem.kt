package com.alrolor.prc2.view.admin.tab

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableFloatState
import androidx.compose.ui.text.SpanStyle
import androidx.compose.ui.text.buildAnnotatedString
import androidx.compose.ui.text.withStyle
import com.alrolor.prc2.view.admin.AdminManager
import com.alrolor.prc2.view.admin.AdminText

@Composable
fun LazyItemScope.AngularSpeedTextItem(angularSpeed: MutableFloatState) {
    // Reading floatValue here recomposes the text on each change; only the number, at two
    // decimals, gets the highlight colour.
    AdminText(buildAnnotatedString {
        append("이동 회전 속도: ")
        withStyle(SpanStyle(color = AdminManager.highlightTextColor)) {
            append("%.2f".format(angularSpeed.floatValue))
        }
        append(" rad/s")
    })
}

package com.alrolor.prc2.view.admin.tab

import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.runtime.Composable
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.text.SpanStyle
import androidx.compose.ui.text.buildAnnotatedString
import androidx.compose.ui.text.withStyle
import androidx.compose.ui.unit.dp
import com.alrolor.prc2.view.admin.AdminManager
import com.alrolor.prc2.view.admin.AdminText
import com.alrolor.prc2.view.admin.AdminTabView

@Composable
fun DentalModeAdminTabScreen(adminTabView: AdminTabView.DentalMode) {

    // Seeded from adminTabView only on first composition; later values from adminTabView don't
    // reset it, so edits survive recomposition until saved.
    val callGuidByNoConfirmSceneTimeoutSec = remember {
        mutableIntStateOf(adminTabView.guidCallByNoConfirmSceneTimeoutSec)
    }

    val callPatientListTimeoutSec = remember {
        mutableIntStateOf(adminTabView.callPatientListTimeoutSec)
    }


    LazyColumn(contentPadding = PaddingValues(horizontal = 30.dp, vertical = 10.dp)) {
        item {
            AdminText(
                buildAnnotatedString {
                    append("환자 호출 시 대기 시간: ")
                    withStyle(
                        style = SpanStyle(
                            color = AdminManager.highlightTextColor
                        )
                    ) {
                        // Reads the state directly, so the label updates while the setting
                        // changes, before any save.
                        append(callGuidByNoConfirmSceneTimeoutSec.intValue.toString())
                    }
                    append(" (초)")
                }
            )
        }
        item {
            // The label and the setting share one state object; a separate copy would leave the
            // label stale.
            GuidCallTimeoutSetting(callGuidByNoConfirmSceneTimeoutSec, adminTabView)
        }

        item {
            CallPatientListTimeoutLabel(callPatientListTimeoutSec)
        }

        item {
            CallPatientListTimeoutSetting(callPatientListTimeoutSec, adminTabView)
        }
    }
}

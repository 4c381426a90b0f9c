/*
 * Provides the admin tab for the two dental mode timeouts and its Compose screen.
 * DentalModeAdminTab copies the current values held in DentalModeManager.Guide into an
 * AdminTabView.DentalMode, along with callbacks that write a new value back and then call
 * updateAdminTabView. The screen copies those values into local int states. Two sliders change
 * those states while the user drags. Only when a drag ends is the value passed to the matching
 * callback, so the manager gets one write per gesture instead of one per slider movement.
 */
package com.alrolor.prc2.view.admin.tab

import com.alrolor.prc2.data.mode.DentalModeManager
import com.alrolor.prc2.view.admin.AdminManager
import com.alrolor.prc2.view.admin.AdminTab
import com.alrolor.prc2.view.admin.AdminTabView
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.runtime.Composable
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.text.SpanStyle
import androidx.compose.ui.text.buildAnnotatedString
import androidx.compose.ui.text.withStyle
import androidx.compose.ui.unit.dp
import com.alrolor.prc2.view.admin.AdminText
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material3.Slider
import androidx.compose.runtime.MutableIntState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import com.alrolor.prc2.view.admin.AdminSmallText
import kotlin.math.roundToInt

class DentalModeAdminTab (
    adminManager: AdminManager
) : AdminTab(adminManager) {

    override val name: String
        get() = "진료모드"

    /**
     * Each callback in the returned view first stores the new value in DentalModeManager.Guide and
     * only then calls updateAdminTabView, so the refresh runs after the store.
     */
    override fun getAdminTabView(): AdminTabView {
            return AdminTabView.DentalMode(
                DentalModeManager.Guide.guideCallByNoConfirmSceneTimeoutSec,
                onGuideCallByNoConfirmSceneTimeoutSec = {
                    DentalModeManager.Guide.guideCallByNoConfirmSceneTimeoutSec = it
                    updateAdminTabView()
                },
                DentalModeManager.Guide.callPatientListTimeoutSec,
                onCallPatientListTimeoutSec = {
                    DentalModeManager.Guide.callPatientListTimeoutSec = it
                    updateAdminTabView()
                },
            )
        }


}

@Composable
fun DentalModeAdminTabScreen(adminTabView: AdminTabView.DentalMode) {

    // remember has no key, so this state keeps its first value across recompositions even if a
    // later adminTabView carries a different number; from then on only the slider changes it.
    val guideCallByNoConfirmSceneTimeoutSec = remember {
        mutableIntStateOf(adminTabView.guideCallByNoConfirmSceneTimeoutSec)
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
                        // Reading the state here makes the label recompose live during a drag,
                        // before the value is committed.
                        append(guideCallByNoConfirmSceneTimeoutSec.intValue.toString())
                    }
                    append(" (초)")
                }
            )
        }
        item {
            GuideCallTimeoutSetting(guideCallByNoConfirmSceneTimeoutSec, adminTabView)
        }

        item {
            CallPatientListTimeoutLabel(callPatientListTimeoutSec)
        }

        item {
            CallPatientListTimeoutSetting(callPatientListTimeoutSec, adminTabView)
        }
    }
}

@Composable
internal fun LazyItemScope.GuideCallTimeoutSetting(
    state: MutableIntState,
    mode: AdminTabView.DentalMode,
) {
    // The slider covers min to min + width seconds, 30 to 330, in widthUnit steps. unitStep is 300
    // / 10 - 1 = 29 because Slider steps counts only the stops between the two ends, which gives
    // 31 positions 10 seconds apart.
    val min = 30
    val width = 300
    val widthUnit = 10
    // Slider position 0..1 maps onto min..(min + width) seconds
    val value = (state.intValue - min) / width.toFloat()
    val unitStep = (width / widthUnit) - 1

    Box(contentAlignment = Alignment.TopStart) {
        // For example, a state of 90 gives (90 - 30) / 300 = 0.2. The keyed remember keeps the
        // same listener object across recompositions as long as state, width and min are
        // unchanged.
        Slider(
            value = value,
            onValueChange = remember(state, width, min) {
                GuideCallValueChange(width, min, state)
            },
            steps = unitStep,
            onValueChangeFinished = remember(mode, state) {
                GuideCallValueChangeFinished(
                    mode,
                    state
                )
            }
        )

        // The Row fills the Box beneath the slider and prints the end labels 30 and 330 at its
        // left and right edges.
        Row(
            modifier = Modifier
                .fillMaxSize()
                .align(Alignment.BottomStart),
            horizontalArrangement = Arrangement.SpaceBetween,
            verticalAlignment = Alignment.Top,
        ) {
            AdminSmallText(min.toString())
            AdminSmallText((min + width).toString())
        }
    }
}

/**
 * Function object used as the slider's onValueChange; it only updates the local state and leaves
 * committing to GuideCallValueChangeFinished.
 */
class GuideCallValueChange(
    private val width : Int,
    private val min : Int,
    private val state : MutableIntState
) : (Float) -> Unit {

    // Maps the slider fraction onto the range starting at min
    override fun invoke(it: Float) {
        // roundToInt snaps a fraction that lands just below a stop onto that stop: 0.2 gives 300 *
        // 0.2 = 60, plus 30 = 90 seconds.
        state.intValue = (width.times(it)).roundToInt() + min
    }
}

/**
 * Runs when the drag ends and hands the current state value to the view's callback; the callback
 * built in DentalModeAdminTab stores it in DentalModeManager.Guide.
 */
class GuideCallValueChangeFinished(
    private val adminTabView: AdminTabView.DentalMode,
    private val state: MutableIntState
    ): () -> Unit
{
    override fun invoke() {
        adminTabView.onGuideCallByNoConfirmSceneTimeoutSec(state.intValue)
    }
}

/**
 * Label for the patient-list timeout; because it reads state.intValue, it follows the slider
 * during a drag.
 */
@Composable
internal fun LazyItemScope.CallPatientListTimeoutLabel(
    state: MutableIntState,
) {
    AdminText(
        buildAnnotatedString {
            append("환자 호출 리스트 유효 시간: ")

            withStyle(
                style = SpanStyle(
                    color = AdminManager.highlightTextColor
                )
            ) {
                append("${state.intValue}")
            }

            append(" (초)")
        },
    )
}

@Composable
internal fun LazyItemScope.CallPatientListTimeoutSetting(
    callPatientListTimeoutSec: MutableIntState,
    adminTabView: AdminTabView.DentalMode,
) {
        // 호출 타임아웃 범위: minSec ~ (minSec + width) 초, margin 단위
        val minSec = 60
        val width = 300
        val margin = 10
        // As with the other slider, 300 / 10 - 1 = 29 inner steps give 31 stops, from 60 to 360
        // seconds.
        val steps = width / margin - 1

        Box {
            Slider(
                value = (callPatientListTimeoutSec.value - minSec).toFloat() / width,
                onValueChange = remember(callPatientListTimeoutSec, width, minSec) {
                    { value ->
                        val currentValue = (value * width).toInt() + minSec
                        // toInt truncates, so float error can leave a value one second short of a
                        // stop. The remainder test instead rounds to the nearest multiple of
                        // margin: a fraction of 0.4 read as 0.39999 gives 119 + 60 = 179, the
                        // remainder 9 is at least 5, so the result is 180. A value below minSec
                        // only arises from a negative fraction and becomes minSec. coerceIn caps
                        // the rounded value at 360.
                        callPatientListTimeoutSec.value =
                            if (currentValue < minSec) {
                                minSec
                            } else {
                                if (currentValue % margin < (margin / 2)) {
                                    (currentValue / margin) * margin
                                } else {
                                    (currentValue / margin + 1) * margin
                                }.coerceIn(minSec, minSec + width)
                            }
                    }
                },
                steps = steps,
                onValueChangeFinished = remember(adminTabView, callPatientListTimeoutSec) {
                    {
                        // Commits once per gesture, sending the already-rounded value, just as
                        // GuideCallValueChangeFinished does for the other slider.
                        adminTabView.onCallPatientListTimeoutSec(
                            callPatientListTimeoutSec.value
                        )
                    }
                },
            )

            Row(
                modifier = Modifier
                    .fillMaxSize()
                    .align(Alignment.BottomStart),
                horizontalArrangement = Arrangement.SpaceBetween
            ) {
                // The end labels show the same 60 and 360 bounds that the clamp in onValueChange
                // uses.
                AdminSmallText(
                    text = "$minSec",
                )
                AdminSmallText(
                    text = "${minSec + width}",
                )
            }
        }
    }

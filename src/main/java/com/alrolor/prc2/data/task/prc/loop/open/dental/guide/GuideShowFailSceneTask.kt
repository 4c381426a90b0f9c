/*
 * Shows a timed notice after a guide step fails, telling the called patient that the help desk
 * will assist and giving the failure cause. The task builds a new SceneView.GuideShowFail on each
 * read of sceneView, passing the patient data, the reason and the base class's current countSec,
 * with the OK action routed to onOk. GuideShowFailSceneScreen draws that scene as a background
 * image, a three-part styled message and a confirm button that shows the remaining seconds.
 */
package com.alrolor.prc2.data.task.prc.loop.open.dental.guide

import androidx.compose.foundation.layout.wrapContentSize
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.SpanStyle
import androidx.compose.ui.text.buildAnnotatedString
import androidx.compose.ui.text.withStyle

import com.alrolor.prc2.R
import com.alrolor.prc2.data.mode.DentalModeManager
import com.alrolor.prc2.data.mqtt.MqttManager
import com.alrolor.prc2.data.task.NoticeSceneTask
import com.alrolor.prc2.data.task.PrcImageBg
import com.alrolor.prc2.data.task.PrcText
import com.alrolor.prc2.data.task.PrcTextImageButton
import com.alrolor.prc2.data.task.lp
import com.alrolor.prc2.data.task.lpToSp
import com.alrolor.prc2.data.task.prc.loop.open.OpenCompose
import com.alrolor.prc2.view.scene.SceneView

class GuideShowFailSceneTask(
    private val reason: Reason,
    private val callPatientData: MqttManager.CallPatientData,
) : NoticeSceneTask() {

    /**
     * Taken from the guide mode settings once, when the task is constructed.
     */
    override val timeoutSec: Int = DentalModeManager.Guide.guideShowFailSceneTaskTimeoutSec

    /**
     * A getter rather than a stored value, so every read carries the current countSec; the lambda
     * defers to the base class's onOk.
     */
    override val sceneView: SceneView
        get() = SceneView.GuideShowFail(
            callPatientData,
            reason,
            countSec,
        ) { onOk() }

    /**
     * Each cause has its own Korean label in the screen below; the when there is exhaustive, so a
     * new constant needs a new branch.
     */
    enum class Reason {
        MOVE_ERROR,
        DATA_ERROR,
        INPUT_ERROR,
        INPUT_TIMEOUT,
        USER_ABORT,
    }
}

@Composable
fun GuideShowFailSceneScreen(sceneView: SceneView.GuideShowFail) {
    PrcImageBg(R.drawable.scene_common_notice_bg) {
        val reasonText = when (sceneView.reason) {
            GuideShowFailSceneTask.Reason.MOVE_ERROR -> "이동 실패"
            GuideShowFailSceneTask.Reason.DATA_ERROR -> "데이터 오류"
            GuideShowFailSceneTask.Reason.INPUT_ERROR -> "입력 오류"
            GuideShowFailSceneTask.Reason.INPUT_TIMEOUT -> "입력 시간 초과"
            GuideShowFailSceneTask.Reason.USER_ABORT -> "사용자 취소"
        }

        PrcText(
            text = buildAnnotatedString {
                withStyle(
                    style = SpanStyle(
                        color = OpenCompose.highlightTextColor,
                    )
                ) {
                    // The patient name gets the highlight colour, while the sentence after it
                    // falls back to the default text colour.
                    append(sceneView.callPatientData.patNm)
                }

                append("님 안내 데스크에서 도와드릴게요!\n")

                withStyle(
                    style = SpanStyle(
                        color = OpenCompose.alertTextColor,
                        fontSize = lpToSp(OpenCompose.mediumFontSize),
                    )
                ) {
                    // The cause line uses the alert colour at the medium size, overriding the
                    // large default.
                    append("원인: $reasonText\n")
                }

                withStyle(
                    style = SpanStyle(
                        fontSize = lpToSp(OpenCompose.mediumFontSize),
                    )
                ) {
                    append("담당자가 안내해 드리겠습니다.")
                }
            },
            modifier = Modifier
                .lp(x = 0, y = 333, width = 1920, height = 107)
                .wrapContentSize(),
            color = OpenCompose.textColor,
            fontSize = lpToSp(OpenCompose.largeFontSize),
        )

        // The label shows the countdown, e.g. "확인(5)" with 5 seconds left; tapping runs the same
        // onOk the task wired in.
        PrcTextImageButton(
            x = 702,
            y = 943,
            w = 516,
            h = 103,
            resId = R.drawable.scene_guide_no_confirm_start_btn,
            text = "확인(${sceneView.countSec})",
            color = OpenCompose.textColor,
            fontSize = OpenCompose.largeButtonFontSize,
            onClick = sceneView.onOk,
        )
    }
}

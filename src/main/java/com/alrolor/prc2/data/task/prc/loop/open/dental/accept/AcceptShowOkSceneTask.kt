/*
 * Shows a confirmation scene after a patient has been accepted. The task supplies the patient
 * name, message, current count and OK callback by wrapping them in a SceneView.AcceptShowOk.
 * AcceptShowOkSceneScreen draws that view: an icon, the highlighted name with a registration line,
 * a wait request and an OK button that shows the count. Pressing the button runs the task's onOk
 * through the lambda stored in the view.
 */
package com.alrolor.prc2.data.task.prc.loop.open.dental.accept

import com.alrolor.prc2.data.mode.DentalModeManager
import com.alrolor.prc2.data.task.NoticeSceneTask
import com.alrolor.prc2.view.scene.SceneView
import androidx.compose.foundation.layout.wrapContentSize
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.SpanStyle
import androidx.compose.ui.text.buildAnnotatedString
import androidx.compose.ui.text.withStyle
import com.alrolor.prc2.R
import com.alrolor.prc2.data.task.PrcBlackBg
import com.alrolor.prc2.data.task.PrcImage
import com.alrolor.prc2.data.task.PrcText
import com.alrolor.prc2.data.task.PrcTextImageButton
import com.alrolor.prc2.data.task.lp
import com.alrolor.prc2.data.task.lpToSp
import com.alrolor.prc2.data.task.prc.loop.open.OpenCompose

class AcceptShowOkSceneTask(
    private val patName: String,
    private val message: String
) : NoticeSceneTask() {
    /**
     * The scene length comes from the shared Accept mode setting, so changing it there changes
     * this scene too.
     */
    override val timeoutSec: Int = DentalModeManager.Accept.showOkTimeoutSec

    /**
     * This is a getter, not a stored value: each read builds a new AcceptShowOk, so the countSec
     * it carries is the one the base task holds at that moment.
     */
    override val sceneView: SceneView get() {
        return SceneView.AcceptShowOk(
            patName, message, countSec
        ) { onOk() }
    }
}

@Composable
fun AcceptShowOkSceneScreen(sceneView: SceneView.AcceptShowOk) {
    PrcBlackBg {
        PrcImage(R.drawable.scene_accept_show_ok_icon, modifier = Modifier.lp(x = 900, y = 166, width = 120, height = 120))
        PrcText(
            text = buildAnnotatedString {
                // Only the name span gets the highlight color. The text appended after it takes
                // the color passed to PrcText.
                withStyle(SpanStyle(
                    color = OpenCompose.highlightTextColor,
                    fontSize = lpToSp(OpenCompose.largeFontSize),
                )) { append(sceneView.patName) }
                append("님 접수되었습니다.")
            },
            modifier = Modifier.lp(x = 564, y = 286 + 53, width = 831, height = 107).wrapContentSize(),
            color = OpenCompose.textColor,
            fontSize = lpToSp(OpenCompose.largeFontSize),
        )
        PrcText(
            text = "자리에서 잠시 대기해 주세요!",
            modifier = Modifier.lp(x = 491, y = 411 + 53, width = 938, height = 107).wrapContentSize(),
            color = OpenCompose.textColor,
            fontSize = lpToSp(OpenCompose.largeFontSize),
        )

        // The label includes the count, so a countSec of 5 shows "확인(5)". The label changes only
        // when a newly built sceneView is passed in.
        PrcTextImageButton(
            x = 720 - 18, y = 805 + 66, w = 516, h = 132,
            resId = R.drawable.scene_common_ok_btn,
            text = "확인(${sceneView.countSec})",
            color = OpenCompose.textColor,
            fontSize = OpenCompose.largeButtonFontSize,
            onClick = { sceneView.onOk() },
        )
    }
}

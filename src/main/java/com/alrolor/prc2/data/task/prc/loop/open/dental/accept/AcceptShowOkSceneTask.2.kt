package com.alrolor.prc2.data.task.prc.loop.open.dental.accept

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
import com.alrolor.prc2.view.scene.SceneView

/**
 * Shows the patient's name and a wait notice, with an OK button that shows the remaining seconds.
 */
@Composable
fun AcceptShowOkSceneScreen(sceneView: SceneView.AcceptShowOk) {
    PrcBlackBg {
        PrcImage(R.drawable.scene_accept_show_ok_icon, alignment = Modifier.lp(x = 900, y = 166, w = 120, h = 120))
        PrcText(
            text = buildAnnotatedString {
                // The name differs from the surrounding text only in colour; its size matches the
                // 80 of the rest of the line.
                withStyle(SpanStyle(
                    color = OpenCompose.highlightTextColor,
                    fontSize = lpToSp(80),
                )) { append(sceneView.patName) }
                // The suffix comes after the name, so the name span must be appended first.
                append("님 접수되었습니다.")
            },
            alignment = Modifier.lp(x = 564, y = 286 + 53, w = 831, h = 107).wrapContentSize(),
            color = OpenCompose.textColor,
            fontSize = lpToSp(80),
        )
        PrcText(
            text = "자리에서 잠시 대기해 주세요!",
            alignment = Modifier.lp(x = 491, y = 411 + 53, w = 938, h = 107).wrapContentSize(),
            color = OpenCompose.textColor,
            fontSize = lpToSp(80),
        )

        // The label embeds sceneView.countSec, so it only changes when a new sceneView is passed
        // in.
        PrcTextImageButton(
            x = 720 - 18, y = 805 + 66, w = 516, h = 132,
            imageResId = R.drawable.scene_common_ok_btn,
            text = "확인(${sceneView.countSec})",
            color = OpenCompose.textColor,
            textFontSize = 47,
            onClicked = { sceneView.onOk() },
        )
    }
}

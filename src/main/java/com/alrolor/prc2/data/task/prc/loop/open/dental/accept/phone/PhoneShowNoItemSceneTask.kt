/*
 * Shows a notice scene saying the help desk will assist, with an OK button whose label carries
 * countSec. The task supplies a SceneView built from its current countSec and its onOk.
 * PhoneShowNoItemSceneScreen draws that view with fixed texts and the button.
 */
package com.alrolor.prc2.data.task.prc.loop.open.dental.accept.phone

import com.alrolor.prc2.data.mode.DentalModeManager
import com.alrolor.prc2.data.task.NoticeSceneTask
import com.alrolor.prc2.view.scene.SceneView
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.graphics.Color
import com.alrolor.prc2.R
import com.alrolor.prc2.data.task.PrcFitText
import com.alrolor.prc2.data.task.PrcImageBg
import com.alrolor.prc2.data.task.PrcTextImageButton
import com.alrolor.prc2.data.task.prc.loop.open.OpenCompose

class PhoneShowNoItemSceneTask : NoticeSceneTask() {

    override val timeoutSec: Int = DentalModeManager.Accept.Phone.showNoItemSceneTimeoutSec

    /**
     * A getter rather than a stored value, so every read builds a new view with the current
     * countSec.
     */
    override val sceneView: SceneView
        get() = SceneView.PhoneShowNoItem(
            countSec = countSec,
            onOk = { onOk() }
        )
}

@Composable
fun PhoneShowNoItemSceneScreen(sceneView: SceneView.PhoneShowNoItem) {
    PrcImageBg(
        bgId = R.drawable.scene_common_notice_bg,
    ) {
        PrcFitText(
            x = 468, y = 173, w = 984, h = 72,
            text = "안내 데스크에서 도와드릴게요!", color = Color.White,
        )

        PrcFitText(
            x = 692, y = 321, w = 536, h = 40,
            text = "담당자가 확인해 드리겠습니다.", color = Color.White,
        )

        PrcTextImageButton(
            x = 702, y = 871, w = 516, h = 132,
            resId = R.drawable.scene_common_ok_btn,
            text = "확인(${sceneView.countSec})", color = OpenCompose.textColor, fontSize = OpenCompose.largeButtonFontSize,
            onClick = remember(sceneView) { { sceneView.onOk() } },
        )
    }
}

package com.alrolor.prc2.data.task.prc.loop.open.dental.accept.phone

import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.graphics.Color

import com.alrolor.prc2.R
import com.alrolor.prc2.data.task.PrcFitText
import com.alrolor.prc2.data.task.PrcImageBg
import com.alrolor.prc2.data.task.PrcTextImageButton
import com.alrolor.prc2.data.task.prc.loop.open.OpenCompose
import com.alrolor.prc2.view.scene.SceneView

@Composable
fun PhoneShowNoItemSceneScreen(sceneView: SceneView.PhoneShowNoItem) {
    PrcImageBg(
        imageResId = R.drawable.scene_common_notice_bg,
    ) {
        PrcFitText(
            x = 468, y = 173, width = 984, height = 72,
            text = "안내 데스크에서 도와드릴게요!", color = Color.White,
        )

        PrcFitText(
            x = 692, y = 321, width = 536, height = 40,
            text = "담당자가 확인해 드리겠습니다.", color = Color.White,
        )

        // The click lambda is remembered with sceneView as key, so it is rebuilt only for a
        // different sceneView and always calls that instance's onOk. The label shows countSec,
        // e.g. 5 gives "확인(5)".
        PrcTextImageButton(
            x = 702, y = 871, width = 516, height = 132,
            bgImageResId = R.drawable.scene_common_ok_btn,
            text = "확인(${sceneView.countSec})", textColor = OpenCompose.textColor, textSize = 47,
            onClick = remember(sceneView) { { sceneView.onOk() } },
        )
    }
}

/*
 * Draws the init start scene with the program version from sceneView in the main text, an endless
 * white spinner filling the progress-bar slot, and an elapsed-seconds counter under it.
 */
package com.alrolor.prc2.data.task.prc.init

import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import com.alrolor.prc2.R
import com.alrolor.prc2.data.task.PrcImageBg
import com.alrolor.prc2.data.task.prc.SystemMainText
import com.alrolor.prc2.data.task.prc.SystemProgressBar
import com.alrolor.prc2.data.task.prc.SystemProgressText
import com.alrolor.prc2.view.scene.SceneView

@Composable fun InitStartSceneScreen(sceneView: SceneView.InitStart) {
    PrcImageBg(R.drawable.scene_init_start_bg) {
        SystemMainText("프로그램(v${sceneView.version})을 시작 하는 중 입니다.\n로봇 초기화 중...")
        SystemProgressBar {
            // No progress value is passed, so the indicator spins without showing an amount.
            CircularProgressIndicator(
                modifier = Modifier.fillMaxSize(),
                color = Color.White,
            )
        }
        // The seconds counter appears only from 3 seconds on, so a quick start shows no count.
        if(sceneView.elapsedSec >= 3) {
            SystemProgressText(sceneView.elapsedSec)
        }
    }
}

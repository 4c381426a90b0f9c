package com.alrolor.prc2.data.task.prc.loop.rest.charge

import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color

/**
 * Shared content lambda: a white progress spinner filling all available space.
 */
internal val ComposableSingletonsChargeStartSceneTaskKt: @Composable () -> Unit = {
    CircularProgressIndicator(Modifier.fillMaxSize(), color = Color.White)
}

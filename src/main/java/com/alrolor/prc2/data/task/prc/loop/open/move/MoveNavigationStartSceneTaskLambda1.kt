package com.alrolor.prc2.data.task.prc.loop.open.move

import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color

/**
 * Fills whatever space the caller gives it, so the caller sets the spinner's size; drawn white.
 */
internal val moveNavigationStartProgressContent: @Composable () -> Unit = {
        CircularProgressIndicator(
            modifier = Modifier.fillMaxSize(),
            color = Color.White
        )
    }

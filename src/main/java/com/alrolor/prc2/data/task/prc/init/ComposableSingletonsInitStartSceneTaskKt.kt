package com.alrolor.prc2.data.task.prc.init

import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color

/**
 * Full-size white progress spinner, kept as a single top-level lambda that every caller shares.
 */
internal var `lambda-1`: @Composable () -> Unit = {
    CircularProgressIndicator(
        modifier = Modifier.fillMaxSize(),
        color = Color.White,
    )
}

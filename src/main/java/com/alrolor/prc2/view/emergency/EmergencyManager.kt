/*
 * Draws a full-screen black surface with the word EMERGENCY in white text; it holds no state and
 * handles no input.
 */
package com.alrolor.prc2.view.emergency

import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color

@Composable
fun EmergencyScreen() {
    Surface(modifier = Modifier.fillMaxSize(), color = Color.Black) {
        Text("EMERGENCY", color = Color.White)
    }
}

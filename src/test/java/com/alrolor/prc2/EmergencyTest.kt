/*
 * `ScreenTest` collects every text the composed window shows, walking its views and Compose
 * semantics nodes. `EmergencyTest` sets the robot's emergency flag and waits for "EMERGENCY" to
 * appear among those texts. It then clears the flag and waits for the text to go away.
 */
package com.alrolor.prc2

import android.view.View
import android.view.ViewGroup
import androidx.compose.ui.platform.ViewRootForTest
import androidx.compose.ui.semantics.SemanticsNode
import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.semantics.getOrNull
import com.alrolor.prc2.view.scene.SceneView
import org.junit.Test

abstract class ScreenTest : AppTest() {
    /** Every text the composed screen shows now. */
    fun screenTexts(): List<String> {
    // Depth first: the node's own `Text` entries come first, then each child's in order.
    fun texts(n: SemanticsNode): List<String> =
        n.config.getOrNull(SemanticsProperties.Text).orEmpty().map { it.text } + n.children.flatMap { texts(it) }
    // A Compose root view is read through its unmerged semantics tree, any other `ViewGroup`
    // through its children, and a plain view gives an empty list.
    fun texts(v: View): List<String> = (v as? ViewRootForTest)?.let { texts(it.semanticsOwner.unmergedRootSemanticsNode) }
        ?: (0 until ((v as? ViewGroup)?.childCount ?: 0)).flatMap { texts((v as ViewGroup).getChildAt(it)) }
    return texts(controller.get().window.decorView)
    }
}

class EmergencyTest : ScreenTest() {
    @Test
    fun robotEmergencyStopShowsTheEmergencyScreenUntilReleased() {
        waitScene<SceneView.Home>(30_000)
        robot.isEmergency = true
        waitFor("emergency screen") { "EMERGENCY" in screenTexts() }
        robot.isEmergency = false
        waitFor("emergency screen gone") { "EMERGENCY" !in screenTexts() }
    }
}

/*
 * Renders whichever scene is current by matching a SceneView against its subtypes and handing each
 * one to its own screen composable, which receives the value already narrowed to that subtype.
 * BaseSceneScreen is a full-size Material 3 Surface that screen composables can use as their outer
 * container. SceneScreen takes the scene as a parameter and does not read SceneManager itself. A
 * caller must therefore collect sceneViewSf and pass in the latest value for the displayed screen
 * to change.
 */
package com.alrolor.prc2.view.scene

import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.material3.Surface
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier

import com.alrolor.prc2.data.task.prc.init.InitShowFailSceneScreen
import com.alrolor.prc2.data.task.prc.init.InitStartSceneScreen
import com.alrolor.prc2.data.task.prc.init.InitStayFailedSceneScreen
import com.alrolor.prc2.data.task.prc.loop.open.OpenShowCloseSceneScreen
import com.alrolor.prc2.data.task.prc.loop.open.dental.DentalShowChangeModeSceneScreen
import com.alrolor.prc2.data.task.prc.loop.open.dental.about.AboutSceneScreen
import com.alrolor.prc2.data.task.prc.loop.open.dental.accept.AcceptShowOkSceneScreen
import com.alrolor.prc2.data.task.prc.loop.open.dental.accept.phone.PhoneInputSceneScreen
import com.alrolor.prc2.data.task.prc.loop.open.dental.accept.phone.PhoneShowNoItemSceneScreen
import com.alrolor.prc2.data.task.prc.loop.open.dental.accept.qr.QrInputSceneScreen
import com.alrolor.prc2.data.task.prc.loop.open.dental.guide.GuideCallByNoConfirmSceneScreen
import com.alrolor.prc2.data.task.prc.loop.open.dental.guide.GuideShowCompleteSceneScreen
import com.alrolor.prc2.data.task.prc.loop.open.dental.guide.GuideShowFailSceneScreen
import com.alrolor.prc2.data.task.prc.loop.open.dental.home.HomeSceneScreen
import com.alrolor.prc2.data.task.prc.loop.open.move.MoveLeaveShowFailSceneScreen
import com.alrolor.prc2.data.task.prc.loop.open.move.MoveLeaveShowStartSceneScreen
import com.alrolor.prc2.data.task.prc.loop.open.move.MoveLeaveStartSceneScreen
import com.alrolor.prc2.data.task.prc.loop.open.move.MoveLeaveStayFailedSceneScreen
import com.alrolor.prc2.data.task.prc.loop.open.move.MoveNavigationShowFailSceneScreen
import com.alrolor.prc2.data.task.prc.loop.open.move.MoveNavigationShowStartSceneScreen
import com.alrolor.prc2.data.task.prc.loop.open.move.MoveNavigationStartSceneScreen
import com.alrolor.prc2.data.task.prc.loop.open.move.MoveNavigationStayFailedSceneScreen
import com.alrolor.prc2.data.task.prc.loop.open.promote.PromotePausedSceneScreen
import com.alrolor.prc2.data.task.prc.loop.open.promote.PromoteRunningSceneScreen
import com.alrolor.prc2.data.task.prc.loop.open.promote.PromoteShowChangeModeSceneScreen
import com.alrolor.prc2.data.task.prc.loop.rest.RestSceneScreen
import com.alrolor.prc2.data.task.prc.loop.rest.RestShowCloseSceneScreen
import com.alrolor.prc2.data.task.prc.loop.rest.charge.ChargeShowFailSceneScreen
import com.alrolor.prc2.data.task.prc.loop.rest.charge.ChargeShowStartSceneScreen
import com.alrolor.prc2.data.task.prc.loop.rest.charge.ChargeStartSceneScreen
import com.alrolor.prc2.data.task.prc.loop.rest.charge.ChargeStayFailedSceneScreen

/**
 * Wraps the given content in a Surface, so the children are drawn over the theme's surface colour
 * and inherit the matching content colour for text and icons.
 */
@Composable
fun BaseSceneScreen(contents: @Composable () -> Unit) {
    // fillMaxSize makes the Surface take all the space its parent offers, so a scene built on this
    // wrapper always covers the full area rather than shrinking to its content.
    Surface(
        modifier = Modifier.fillMaxSize(),
        content = contents
    )
}

/**
 * Picks the screen for the given scene. Each branch uses an is check, so Kotlin smart-casts
 * sceneView and every screen function gets its exact subtype; for example, a SceneView.Rest value
 * reaches RestSceneScreen typed as Rest. When a recomposition brings a different subtype, a
 * different branch runs, and Compose drops the state the previous screen remembered, so each scene
 * starts with fresh local state.
 */
@Composable
fun SceneScreen(sceneView: SceneView?){
    // The first matching is check wins, so branch order matters only if one listed type extends
    // another. The else branch catches null and any subtype not listed here, and emits nothing,
    // which leaves the area blank for those values.
    when(sceneView){
        is SceneView.InitStart -> { InitStartSceneScreen(sceneView) }
        is SceneView.InitShowFail -> { InitShowFailSceneScreen(sceneView) }
        is SceneView.InitStayFailed -> { InitStayFailedSceneScreen(sceneView) }

        is SceneView.OpenShowClose -> { OpenShowCloseSceneScreen(sceneView) }
        is SceneView.Rest -> { RestSceneScreen(sceneView) }
        is SceneView.RestShowClose -> { RestShowCloseSceneScreen(sceneView) }

        is SceneView.ChargeShowStart -> { ChargeShowStartSceneScreen(sceneView) }
        is SceneView.ChargeStart -> { ChargeStartSceneScreen(sceneView) }
        is SceneView.ChargeShowFail -> { ChargeShowFailSceneScreen(sceneView) }
        is SceneView.ChargeStayFailed -> { ChargeStayFailedSceneScreen(sceneView) }

        is SceneView.Home -> { HomeSceneScreen(sceneView) }
        is SceneView.DentalShowChangeMode -> { DentalShowChangeModeSceneScreen(sceneView) }
        is SceneView.About -> { AboutSceneScreen(sceneView) }

        // Accept
        is SceneView.PhoneInput -> { PhoneInputSceneScreen(sceneView) }
        is SceneView.PhoneShowNoItem -> { PhoneShowNoItemSceneScreen(sceneView) }
        is SceneView.QrInput -> { QrInputSceneScreen(sceneView) }
        is SceneView.AcceptShowOk -> { AcceptShowOkSceneScreen(sceneView) }

        is SceneView.MoveLeaveShowStart -> { MoveLeaveShowStartSceneScreen(sceneView) }
        is SceneView.MoveLeaveStart -> { MoveLeaveStartSceneScreen(sceneView) }
        is SceneView.MoveLeaveShowFail -> { MoveLeaveShowFailSceneScreen(sceneView) }
        is SceneView.MoveLeaveStayFailed -> { MoveLeaveStayFailedSceneScreen(sceneView) }

        is SceneView.MoveNavigationShowStart -> { MoveNavigationShowStartSceneScreen(sceneView) }
        is SceneView.MoveNavigationStart -> { MoveNavigationStartSceneScreen(sceneView) }
        is SceneView.MoveNavigationShowFail -> { MoveNavigationShowFailSceneScreen(sceneView) }
        is SceneView.MoveNavigationStayFailed -> { MoveNavigationStayFailedSceneScreen(sceneView) }

        is SceneView.GuideCallByNoConfirm -> { GuideCallByNoConfirmSceneScreen(sceneView) }
        is SceneView.GuideShowFail -> { GuideShowFailSceneScreen(sceneView) }
        is SceneView.GuideShowComplete -> { GuideShowCompleteSceneScreen(sceneView) }

        // Promote
        is SceneView.PromoteRunning -> { PromoteRunningSceneScreen(sceneView) }
        is SceneView.PromotePaused -> { PromotePausedSceneScreen(sceneView) }
        is SceneView.PromoteShowChangeMode -> { PromoteShowChangeModeSceneScreen(sceneView) }
        else -> {}
    }
}

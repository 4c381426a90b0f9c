/*
 * Builds the app's top-level Compose UI by emitting seven screen layers in a fixed order: scene,
 * caption, popup, emergency, admin, hidden, devel. Each layer takes its own view model. The scene
 * and hidden layers are always composed. The other layers appear only while their view model's
 * isShow reads true. The helper functions below each pass one view-model property into its screen.
 */
package com.alrolor.prc2

import androidx.compose.runtime.Composable
import androidx.lifecycle.viewmodel.compose.viewModel

import com.alrolor.prc2.view.admin.AdminTabScreen
import com.alrolor.prc2.view.admin.BaseAdminScreen
import com.alrolor.prc2.view.admin.AdminVM
import com.alrolor.prc2.view.caption.BaseCaptionScreen
import com.alrolor.prc2.view.caption.CaptionScreen
import com.alrolor.prc2.view.caption.CaptionVM
import com.alrolor.prc2.view.devel.BaseDevelScreen
import com.alrolor.prc2.view.devel.DevelTabScreen
import com.alrolor.prc2.view.devel.DevelVM
import com.alrolor.prc2.view.emergency.EmergencyScreen
import com.alrolor.prc2.view.emergency.EmergencyVM
import com.alrolor.prc2.view.hidden.BaseHiddenScreen
import com.alrolor.prc2.view.hidden.HiddenScreen
import com.alrolor.prc2.view.hidden.HiddenVM
import com.alrolor.prc2.view.popup.BasePopupScreen
import com.alrolor.prc2.view.popup.PopupScreen
import com.alrolor.prc2.view.popup.PopupVM
import com.alrolor.prc2.view.scene.BaseSceneScreen
import com.alrolor.prc2.view.scene.SceneScreen
import com.alrolor.prc2.view.scene.SceneVM

@Composable
fun MainActivityContent() {
    // viewModel returns the instance scoped to the nearest ViewModelStoreOwner, so recomposition
    // reuses the same object instead of creating a new one.
    val sceneVM = viewModel<SceneVM>()
    BaseSceneScreen {  mainSceneContent(sceneVM) }

    val captionVM = viewModel<CaptionVM>()
    // When isShow is false the caption subtree is left out of composition entirely rather than
    // hidden.
    if(captionVM.isShow) { BaseCaptionScreen { mainCaptionContent(captionVM) } }

    val popupVM = viewModel<PopupVM>()
    if(popupVM.isShow) { BasePopupScreen { mainPopupContent(popupVM) } }

    val emergencyVM = viewModel<EmergencyVM>()
    if(emergencyVM.isShow) { EmergencyScreen() }

    val adminVM = viewModel<AdminVM>()
    // The tab list goes to the base frame, while the content lambda reads adminTabView separately.
    if(adminVM.isShow) { BaseAdminScreen(adminVM.adminTabListView) { mainAdminContent(adminVM) } }

    val hiddenVM = viewModel<HiddenVM>()
    BaseHiddenScreen { mainHiddenContent(hiddenVM) }

    val develVM = viewModel<DevelVM>()
    if(develVM.isShow) { BaseDevelScreen(develVM.develTabListView) { mainDevelContent(develVM) } }
}

/**
 * Each wrapper hands a single view-model property to its screen composable.
 */
@Composable
fun mainSceneContent(sceneVM: SceneVM) { SceneScreen(sceneVM.sceneView) }

@Composable
fun mainCaptionContent(captionVM: CaptionVM) { CaptionScreen(captionVM.captionView) }

@Composable
fun mainPopupContent(popupVM: PopupVM) { PopupScreen(popupVM.popupView) }

@Composable
fun mainAdminContent(adminVM: AdminVM) { AdminTabScreen(adminVM.adminTabView) }

@Composable
fun mainHiddenContent(hiddenVM: HiddenVM) { HiddenScreen(hiddenVM.hiddenView) }

@Composable
fun mainDevelContent(develVM: DevelVM) { DevelTabScreen(develVM.develTabView) }

package com.alrolor.prc2

import android.os.Environment
import com.alrolor.prc2.data.mode.ModeManager
import com.alrolor.prc2.data.task.prc.loop.open.dental.PhoneKeypad.Key
import com.alrolor.prc2.view.caption.CaptionManager
import com.alrolor.prc2.view.scene.SceneManager
import com.alrolor.prc2.view.scene.SceneView
import com.qualefen.coreservice.client.person.PersonApi
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import java.awt.image.BufferedImage
import java.io.File
import javax.imageio.ImageIO

class DentalHomeTest : AppTest() {
    private fun home(what: String, cond: (SceneView.Home) -> Boolean) =
        waitFor(what) { (SceneManager.sceneViewSf.value as? SceneView.Home)?.takeIf(cond) }

    @Test
    fun homeKeypadAboutScenesAndModeChange() {
        val home = waitScene<SceneView.Home>(30_000)
        assertFalse(home.isAboutImage0)
        // An about picture put into the app's folder shows on the next redraw (the next key).
        val dir = File(Environment.getExternalStorageDirectory(), "prc2").apply { mkdirs() }
        ImageIO.write(BufferedImage(8, 8, BufferedImage.TYPE_INT_RGB), "png", File(dir, "about_0.png"))
        for (d in 1..5) home.phoneKeypad.onKey(Key.Number(d))
        home("4 digits and the about image") { it.phoneKeypad.number == "1234" && it.isAboutImage0 }
        home.phoneKeypad.onKey(Key.Back)
        assertEquals("123", home.phoneKeypad.number)
        home.phoneKeypad.onKey(Key.Clear)
        home("a cleared keypad") { it.phoneKeypad.number == "" }

        // About: the caption back button shows and brings the home scene back.
        home.onAbout(1)
        val about = waitScene<SceneView.About>()
        assertEquals(1, about.index)
        assertTrue(about.isCountSec)
        val navi = waitFor("back button") { CaptionManager.captionViewSf.value.naviCaptionPartView.takeIf { it.isShow } }
        navi.onBack()
        val home2 = waitScene<SceneView.Home>()
        assertFalse(CaptionManager.captionViewSf.value.naviCaptionPartView.isShow)
        // A back press while no scene waits for one is dropped, not kept for the next scene.
        navi.onBack()
        runFor(500)

        // With a person sensor, the about scene ends once nobody is seen for more than 5 s.
        PersonApi.getInstance().isPerson = true
        PersonApi.getInstance().isPerson = false
        home2.onAbout(0)
        assertFalse(waitScene<SceneView.About>().isCountSec)
        runFor(1000)
        assertTrue(SceneManager.sceneViewSf.value is SceneView.About)
        waitScene<SceneView.Home>(10_000)

        // A mode change from the admin tab: the dental change-mode scene, then the promote flow.
        ModeManager.setMode(ModeManager.Mode.PROMOTE)
        waitScene<SceneView.DentalShowChangeMode>().onOk()
        waitScene<SceneView.PromoteRunning>(30_000)
    }
}

/*
 * Tests QR reception from the dental home. QrAppTest draws a 300 by 300 QR image of its code, or a
 * white page for null, saves it as a PNG and installs FakeCamera with it before it opens the QR
 * input. One subclass lets the camera read P0001 through to the OK scene. The vote test feeds
 * analyzer results itself and checks that only the most-read code is sent and that the fail popup
 * for an unknown code leads back to the QR input.
 */
package com.alrolor.prc2

import com.alrolor.prc2.data.task.prc.loop.open.dental.accept.qr.QrCheckPatientStartPopupTask
import com.alrolor.prc2.view.caption.CaptionManager
import com.alrolor.prc2.view.popup.PopupManager
import com.alrolor.prc2.view.popup.PopupView
import com.alrolor.prc2.view.scene.SceneManager
import com.alrolor.prc2.view.scene.SceneView
import com.google.zxing.BarcodeFormat
import com.google.zxing.qrcode.QRCodeWriter
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Test
import org.robolectric.annotation.Config
import java.awt.image.BufferedImage
import java.io.File
import javax.imageio.ImageIO

/** The dental home's QR button with the camera stand-in filming a picture of [code] (a blank page for null). */
abstract class QrAppTest(private val code: String?) : AppTest() {
    /**
     * Runs after each test, whether it passed or failed, so the camera install does not outlast
     * the test.
     */
    @After
    fun stopCamera() = FakeCamera.uninstall()

    fun openQrInput(): SceneView.QrInput {
        val m = code?.let { QRCodeWriter().encode(it, BarcodeFormat.QR_CODE, 300, 300) }
        val img = BufferedImage(300, 300, BufferedImage.TYPE_INT_RGB)
        // Set modules are black and the rest are white; with no matrix, every pixel is white.
        for (y in 0 until 300) for (x in 0 until 300) img.setRGB(x, y, if (m?.get(x, y) == true) 0 else 0xFFFFFF)
        // The file is named after the code, as in target/qr/P0001.png, or blank.png for null; its
        // folder is created first.
        val file = File("target/qr/${code ?: "blank"}.png").apply { parentFile.mkdirs() }
        ImageIO.write(img, "png", file)
        FakeCamera.install(app, file)
        patientAcceptTimeouts()
        val home = waitScene<SceneView.Home>(30_000)
        runFor(1000)
        home.onQr()
        return waitScene<SceneView.QrInput>()
    }

    /** The scene as it stands, while the "display" serves the preview's TextureView. */
    fun <T : Any> waitCamera(what: String, value: (SceneView?) -> T?) = waitFor(what) {
        // Done on each try before the scene is read, not just once, so views created between tries
        // are covered too.
        FakeCamera.giveTextureViewsASurface(controller.get())
        value(SceneManager.sceneViewSf.value)
    }
}

@Config(shadows = [FakeCameraSession::class, FakeCameraImage::class])
class QrReceptionTest : QrAppTest("P0001") {
    @Test
    fun qrCodeFromTheCameraIsCheckedAndReceived() {
        openQrInput()
        val ok = waitCamera("the OK scene") { it as? SceneView.AcceptShowOk }
        assertEquals("김민수", ok.patName)
        assertEquals(listOf("server/checkPatient", "server/addRetreatment"),
            clinic.received.filter { it.second["patId"]?.asString == "P0001" }.map { it.first })
        ok.onOk()
        waitScene<SceneView.Home>()
    }
}

@Config(shadows = [FakeCameraSession::class, FakeCameraImage::class])
class QrReceptionVoteTest : QrAppTest(null) {
    @Test
    fun mostReadCodeIsCheckedAndAnUnknownOneReturnsToTheQrInput() {
        val qr = openQrInput()
        // The screen's analyzer reports each frame; the blank page gives empty reads, which count for nothing.
        repeat(9) { qr.onAnalyzerResult("P0002") }
        // 12 reads of P9999 outweigh 9 reads of P0002; the last assertion checks that only P9999
        // reaches server/checkPatient.
        repeat(12) { qr.onAnalyzerResult("P9999") }
        val fail = waitCamera("the fail popup") { PopupManager.popupViewSf.value.takeIf { PopupManager.isShowSf.value } as? PopupView.QrCheckPatientFail }
        val reason = (fail.result as QrCheckPatientStartPopupTask.Result.Fail).reason
        // This is the message ClinicServer puts in its FAIL reply for a patId it cannot find in
        // its patient list.
        assertEquals("등록되지 않은 환자입니다.", (reason as QrCheckPatientStartPopupTask.Result.Fail.Reason.ResponseFail).message)
        fail.onOk()
        waitCamera("the QR input again") { (it as? SceneView.QrInput)?.takeIf { it.isAnalysis && it.progress == 0 } }
        CaptionManager.captionViewSf.value.naviCaptionPartView.onBack()
        waitScene<SceneView.Home>()
        assertEquals(listOf("P9999"), clinic.received.filter { it.first == "server/checkPatient" }.map { it.second["patId"].asString })
    }
}

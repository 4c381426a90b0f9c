// Stand-in for the robot's camera (a device), for tests and the launcher: the app's own CameraX code runs unchanged on it.
package com.alrolor.prc2

import android.app.Activity
import android.content.Context
import android.graphics.ImageFormat
import android.graphics.SurfaceTexture
import android.hardware.camera2.CameraCaptureSession
import android.hardware.camera2.CameraCharacteristics
import android.hardware.camera2.CameraManager
import android.hardware.camera2.CaptureRequest
import android.media.Image
import android.os.Handler
import android.os.Looper
import android.os.SystemClock
import android.util.Size
import android.view.Surface
import android.view.TextureView
import android.view.View
import android.view.ViewGroup
import androidx.camera.camera2.Camera2Config
import androidx.camera.lifecycle.ProcessCameraProvider
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowCameraCharacteristics
import org.robolectric.shadows.StreamConfigurationMapBuilder
import java.io.File
import java.nio.ByteBuffer
import java.time.Duration
import java.util.concurrent.Executor
import javax.imageio.ImageIO

/**
 * A camera for CameraX under Robolectric: one front-facing camera "0" whose frames are a picture from a file.
 * Pieces: [install] (the camera2 device CameraX finds), [FakeCameraSession] (streams frames into the surfaces
 * of CameraX's repeating request), [FakeCameraImage] (what CameraX reads from those frames: YUV_420_888 planes),
 * and [giveTextureViewsASurface] (what a display would do for PreviewView's TextureView).
 */
object FakeCamera {
    val SIZE = Size(640, 480)
    private const val FRAME_MS = 33L
    /** Luma rows are padded past the width, as many cameras do. */
    private val Y_ROW_STRIDE = SIZE.width + 64

    /** Y, U, V planes of the current frame (YUV_420_888; chroma tightly packed). */
    @Volatile var frame: Array<ByteArray> = emptyArray()
        private set
    @Volatile var framesSent = 0
        private set

    fun install(context: Context, picture: File) {
        frame = yuvFromPicture(picture, SIZE.width, SIZE.height)
        val characteristics = ShadowCameraCharacteristics.newCameraCharacteristics()
        shadowOf(characteristics).apply {
            set(CameraCharacteristics.LENS_FACING, CameraCharacteristics.LENS_FACING_FRONT)
            // LEGACY: PreviewView then shows the preview in a TextureView, which giveTextureViewsASurface can serve.
            set(CameraCharacteristics.INFO_SUPPORTED_HARDWARE_LEVEL, CameraCharacteristics.INFO_SUPPORTED_HARDWARE_LEVEL_LEGACY)
            set(CameraCharacteristics.SENSOR_ORIENTATION, 0)
            set(CameraCharacteristics.SCALER_STREAM_CONFIGURATION_MAP, StreamConfigurationMapBuilder.newBuilder()
                .addOutputSize(ImageFormat.PRIVATE, SIZE) // Preview (SurfaceTexture)
                .addOutputSize(ImageFormat.YUV_420_888, SIZE) // ImageAnalysis
                .build())
        }
        shadowOf(context.getSystemService(CameraManager::class.java)).addCamera("0", characteristics)
        ProcessCameraProvider.configureInstance(Camera2Config.defaultConfig())
        val future = ProcessCameraProvider.getInstance(context)
        check(runUntil(10_000) { future.isDone }) { "CameraX did not initialise" }
        future.get()
    }

    /** Shuts CameraX down (so that a later test can configure it again) and stops the frames. */
    fun uninstall() {
        main.removeCallbacks(tick)
        stream = null
        framesSent = 0
        val done = ProcessCameraProvider.shutdown()
        runUntil(5_000) { done.isDone }
    }

    // ---- streaming: started and stopped by FakeCameraSession ----
    /** CameraX's repeating request on a session, and where to report its captures. */
    class Stream(val session: CameraCaptureSession, val request: CaptureRequest,
                 val callback: CameraCaptureSession.CaptureCallback?, val executor: Executor)

    private val main = Handler(Looper.getMainLooper())
    private var stream: Stream? = null
    private val tick = object : Runnable {
        override fun run() {
            val s = stream ?: return
            for (surface in s.request.targets) {
                if (!surface.isValid) continue
                try {
                    surface.unlockCanvasAndPost(surface.lockCanvas(null)) // queues one buffer: the consumer sees a new frame
                } catch (e: Exception) {
                    println("FakeCamera: frame to $surface failed: $e")
                }
            }
            val frameNumber = (framesSent++).toLong()
            val timestamp = SystemClock.elapsedRealtimeNanos()
            s.callback?.let { cb -> s.executor.execute { cb.onCaptureStarted(s.session, s.request, timestamp, frameNumber) } }
            main.postDelayed(this, FRAME_MS)
        }
    }

    fun startStreaming(s: Stream) {
        main.post {
            stream = s
            main.removeCallbacks(tick)
            main.postDelayed(tick, FRAME_MS)
        }
    }

    /** Ends the repeating request of [session] (stopRepeating, abortCaptures, close), as a camera does: sequence aborted. */
    fun stopStreaming(session: CameraCaptureSession) {
        main.post {
            val s = stream
            if (s != null && s.session === session) {
                main.removeCallbacks(tick)
                stream = null
                s.callback?.let { cb -> s.executor.execute { cb.onCaptureSequenceAborted(s.session, 1) } }
            }
        }
    }

    /** The planes of one image (fresh buffers over the current frame). */
    fun planes(): Array<Image.Plane> {
        val f = frame
        return arrayOf(plane(f[0], Y_ROW_STRIDE), plane(f[1], SIZE.width / 2), plane(f[2], SIZE.width / 2))
    }

    private fun plane(bytes: ByteArray, rowStride: Int) = object : Image.Plane() {
        private val buffer = ByteBuffer.wrap(bytes).asReadOnlyBuffer()
        override fun getRowStride() = rowStride
        override fun getPixelStride() = 1
        override fun getBuffer(): ByteBuffer = buffer
    }

    // ---- display: a TextureView gets its SurfaceTexture when the (hardware) window draws it ----
    fun giveTextureViewsASurface(activity: Activity) {
        fun visit(v: View) {
            if (v is TextureView && v.surfaceTexture == null && v.surfaceTextureListener != null) {
                val texture = SurfaceTexture(false)
                v.setSurfaceTexture(texture)
                v.surfaceTextureListener!!.onSurfaceTextureAvailable(texture, v.width, v.height)
            }
            if (v is ViewGroup) for (i in 0 until v.childCount) visit(v.getChildAt(i))
        }
        visit(activity.window.decorView)
    }

    /** Moves the main looper's clock (which CameraX's background handlers also use) until [done] or [timeoutMs] of real time. */
    fun runUntil(timeoutMs: Long, activity: Activity? = null, done: () -> Boolean): Boolean {
        val looper = shadowOf(Looper.getMainLooper())
        val deadline = System.currentTimeMillis() + timeoutMs
        while (!done()) {
            if (System.currentTimeMillis() > deadline) return false
            if (activity != null) giveTextureViewsASurface(activity)
            looper.idleFor(Duration.ofMillis(FRAME_MS))
            Thread.sleep(5)
        }
        return true
    }

    /** Luma from the picture, scaled to fit and centred on white; chroma neutral. */
    private fun yuvFromPicture(file: File, w: Int, h: Int): Array<ByteArray> {
        val img = ImageIO.read(file) ?: error("not a picture: $file")
        val scale = minOf(w.toDouble() / img.width, h.toDouble() / img.height)
        val sw = (img.width * scale).toInt(); val sh = (img.height * scale).toInt()
        val ox = (w - sw) / 2; val oy = (h - sh) / 2
        val y = ByteArray(Y_ROW_STRIDE * h) { 255.toByte() }
        for (j in 0 until sh) for (i in 0 until sw) {
            val rgb = img.getRGB((i / scale).toInt().coerceAtMost(img.width - 1), (j / scale).toInt().coerceAtMost(img.height - 1))
            val r = rgb shr 16 and 0xFF; val g = rgb shr 8 and 0xFF; val b = rgb and 0xFF
            y[(oy + j) * Y_ROW_STRIDE + ox + i] = ((299 * r + 587 * g + 114 * b) / 1000).toByte()
        }
        val chroma = (w / 2) * (h / 2)
        return arrayOf(y, ByteArray(chroma) { 128.toByte() }, ByteArray(chroma) { 128.toByte() })
    }
}

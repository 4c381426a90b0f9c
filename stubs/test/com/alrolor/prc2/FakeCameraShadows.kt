// Stand-in for the robot's camera (a device), for tests and the launcher: the app's own CameraX code runs unchanged on it.
package com.alrolor.prc2

import android.hardware.camera2.CameraCaptureSession
import android.hardware.camera2.CaptureRequest
import android.hardware.camera2.impl.CameraCaptureSessionImpl
import android.media.Image
import android.os.Handler
import android.os.Looper
import org.robolectric.annotation.Implementation
import org.robolectric.annotation.Implements
import org.robolectric.annotation.RealObject
import org.robolectric.shadows.ShadowCameraCaptureSessionImpl
import org.robolectric.shadows.ShadowImageReader
import java.util.concurrent.Executor

/**
 * The capture session of Robolectric's camera2 device (ShadowCameraDeviceImpl makes it), which now streams
 * FakeCamera's frames to the surfaces of the repeating request and reports each capture as started.
 */
@Implements(value = CameraCaptureSessionImpl::class, isInAndroidSdk = false)
class FakeCameraSession : ShadowCameraCaptureSessionImpl() {
    @RealObject private lateinit var session: CameraCaptureSessionImpl

    @Implementation
    override fun setRepeatingRequest(request: CaptureRequest, callback: CameraCaptureSession.CaptureCallback?, handler: Handler?): Int {
        val h = handler ?: Handler(Looper.getMainLooper())
        FakeCamera.startStreaming(FakeCamera.Stream(session, request, callback) { h.post(it) })
        return 1
    }

    @Implementation
    override fun setSingleRepeatingRequest(request: CaptureRequest, executor: Executor, callback: CameraCaptureSession.CaptureCallback?): Int {
        FakeCamera.startStreaming(FakeCamera.Stream(session, request, callback, executor))
        return 1
    }

    @Implementation
    protected fun stopRepeating() = FakeCamera.stopStreaming(session)

    @Implementation
    protected fun abortCaptures() = FakeCamera.stopStreaming(session)

    @Implementation
    override fun close() {
        FakeCamera.stopStreaming(session)
        super.close()
    }
}

/** An image that an ImageReader hands out (legacy graphics): its planes are FakeCamera's current frame. */
@Implements(className = "android.media.ImageReader\$SurfaceImage", isInAndroidSdk = false)
class FakeCameraImage : ShadowImageReader.ShadowSurfaceImage() {
    @Implementation
    protected fun getPlanes(): Array<Image.Plane> = FakeCamera.planes()
}

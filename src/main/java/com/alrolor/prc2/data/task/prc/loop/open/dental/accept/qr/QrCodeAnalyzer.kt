package com.alrolor.prc2.data.task.prc.loop.open.dental.accept.qr

import android.graphics.ImageFormat
import androidx.camera.core.ImageAnalysis
import androidx.camera.core.ImageProxy
import com.google.zxing.BarcodeFormat
import com.google.zxing.BinaryBitmap
import com.google.zxing.DecodeHintType
import com.google.zxing.MultiFormatReader
import com.google.zxing.NotFoundException
import com.google.zxing.PlanarYUVLuminanceSource
import com.google.zxing.Result
import com.google.zxing.common.HybridBinarizer
import java.nio.ByteBuffer

class QrCodeAnalyzer(
    private val onQrCodeScanned: (Result?) -> Unit
) : ImageAnalysis.Analyzer {
    private val supportedImageFormats = listOf(
        ImageFormat.YUV_420_888,
        ImageFormat.YUV_422_888,
        ImageFormat.YUV_444_888
    )

    override fun analyze(image: ImageProxy) {
        // Only YUV frames are decoded, since in these formats the first plane is luminance.
        if (image.format !in supportedImageFormats) return

        // The first plane holds the luminance data used for decoding
        val yPlane = image.planes.first()
        val data = yPlane.buffer.toByteArray()

        // Rows lie rowStride bytes apart, which may be more than the width. The crop covers the
        // whole frame, and the image is not mirrored.
        val source: PlanarYUVLuminanceSource = PlanarYUVLuminanceSource(
            data, yPlane.rowStride, image.height, 0, 0, image.width, image.height, false
        )

        val binaryBmp = BinaryBitmap(HybridBinarizer(source))

        try {
            // Hints limit decoding to Code 39 and QR, so Code 39 barcodes are reported as well.
            val reader = MultiFormatReader()
            reader.setHints(
                mapOf(
                    DecodeHintType.POSSIBLE_FORMATS to arrayListOf(
                        BarcodeFormat.CODE_39,
                        BarcodeFormat.QR_CODE,
                    )
                )
            )

            // decode(image) would clear the hints, so the hints set above are kept with decodeWithState.
            val result = reader.decodeWithState(binaryBmp)
            onQrCodeScanned(result)
        } catch (e: NotFoundException) {
            onQrCodeScanned(null)
        } catch (e: Exception) {
            e.printStackTrace()
        } finally {
            // Closing on every decode path lets the camera deliver the next frame.
            image.close()
        }
    }

    private fun ByteBuffer.toByteArray(): ByteArray {
        // Rewind so the whole plane is copied even if its position was moved.
        rewind()
        val data = ByteArray(remaining())
        get(data)
        return data
    }
}

/*
 * Runs a timed scene where the front camera reads QR codes and the task reports the value read
 * most often, or Back when the countdown ends or the navigation caption delivers input. onRun
 * shows a QrInput view, starts a countdown job and a caption-listening job, then waits for the
 * first Result on resultChannel and cancels both jobs. The screen binds a camera preview and an
 * image analyzer, passing each read (an empty string when nothing was read) to onAnalyzerResult.
 * That method tallies reads in resultMap and, once progressMax reads are counted, sends the winner
 * and clears isAnalysis, which removes the camera block and unbinds the camera.
 */
package com.alrolor.prc2.data.task.prc.loop.open.dental.accept.qr

import com.alrolor.prc2.data.task.SceneTask
import com.alrolor.prc2.view.caption.CaptionManager
import com.alrolor.prc2.view.scene.SceneView
import kotlinx.coroutines.MainScope
import kotlinx.coroutines.launch
import kotlinx.coroutines.channels.Channel
import kotlinx.coroutines.coroutineScope
import android.util.Size
import androidx.camera.core.CameraSelector
import androidx.camera.core.ImageAnalysis
import androidx.camera.core.Preview
import androidx.camera.lifecycle.ProcessCameraProvider
import androidx.camera.view.PreviewView
import androidx.compose.animation.animateColor
import androidx.compose.animation.core.RepeatMode
import androidx.compose.animation.core.infiniteRepeatable
import androidx.compose.animation.core.rememberInfiniteTransition
import androidx.compose.animation.core.tween
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.wrapContentSize
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.getValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clipToBounds
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.viewinterop.AndroidView
import androidx.core.content.ContextCompat
import androidx.lifecycle.LifecycleOwner
import com.alrolor.prc2.R
import com.alrolor.prc2.data.task.PrcImage
import com.alrolor.prc2.data.task.PrcImageBg
import com.alrolor.prc2.data.task.PrcText
import com.alrolor.prc2.data.task.lp
import com.alrolor.prc2.data.task.lpToSp

class QrInputSceneTask : SceneTask() {
    sealed class Result {
        class InputFromQr(val patId: String) : Result()
        data object Back : Result()
    }

    /**
     * Created with no capacity, so each send suspends until onRun receives it, and only the first
     * result received ends the task.
     */
    val resultChannel = Channel<Result>()

    /**
     * Counts accepted reads; it is scaled against progressMax to give the percentage shown on
     * screen.
     */
    private var progress = 0
    private var isAnalysis = true
    val progressMax = 20
    /**
     * Maps each read text to the number of times it was read.
     */
    val resultMap = mutableMapOf<String, Int>()

    override val timeoutSec = 100

    /**
     * Rebuilds the whole view from the current fields; for example, progress 7 of progressMax 20
     * is shown as 35.
     */
    private fun updateView() {
        setSceneView(
            SceneView.QrInput(
                onAnalyzerResult = ::onAnalyzerResult,
                isAnalysis = isAnalysis,
                progress = (progress * 100f / progressMax).toInt(),
                countSec = countSec
            )
        )
    }

    override fun onBegin() {
        CaptionManager.naviCaptionPart.apply {
            isShow = true
        }
    }

    override fun onEnd() {
        CaptionManager.naviCaptionPart.apply {
            isShow = false
        }
    }


    override suspend fun onRun(): Result {
        return coroutineScope {
            updateView()

            // runCountJob refreshes the view on each tick, and when it returns the scene ends with
            // Back.
            val countJob = launch {
                runCountJob {
                    updateView()
                }
                resultChannel.send(Result.Back)
            }

            // Any item received from the navigation caption ends the scene with Back.
            val naviCaptionJob = launch {
                CaptionManager.naviCaptionPart.receive()
                resultChannel.send(Result.Back)
            }


            // The finally block cancels both jobs whether receive returns or this coroutine is
            // cancelled, so neither can send a second result later.
            try {
                resultChannel.receive()
            } finally {
                naviCaptionJob.cancel()
                countJob.cancel()
            }
        }
    }

    private fun onAnalyzerResult(result: String) {
        // Empty reads, and reads after the result was sent, neither reset elapsed time nor advance
        // progress.
        if (result.isEmpty() || !isAnalysis) return
        resetElapseSec()

        // Once enough reads are collected, report the most frequently read value
        if (progress >= progressMax) {
            // Cleared first, so later reads return early and the screen leaves its camera branch.
            isAnalysis = false
            // Counts equal reads; strict > keeps the earliest key among ties.
            val mostCommonResult = resultMap.entries.fold(Pair("", 0)) { acc, entry ->
                if (entry.value > acc.second) Pair(entry.key, entry.value) else acc
            }
            // onAnalyzerResult is not a suspend function while send suspends, so the send runs in
            // a separate main-thread coroutine.
            MainScope().launch {
                resultChannel.send(Result.InputFromQr(mostCommonResult.first))
            }
        } else {
            // The first read of a value stores 1 and each repeat adds 1; reads made at progress 0
            // through 19 are tallied, so the 21st accepted read triggers the result.
            if (resultMap[result] != null) {
                resultMap[result] = resultMap[result]!! + 1
            } else {
                resultMap[result] = 1
            }
        }
        // The view is refreshed before the increment, so the shown percentage is one read behind;
        // the call that sends the result shows 100.
        updateView()
        progress++
    }
}

/**
 * Shows the camera preview, frame, pulsing percentage and countdown guide only while
 * sceneView.isAnalysis is true.
 */
@Composable
fun QrInputSceneScreen(sceneView: SceneView.QrInput) {
    val context = LocalContext.current
    val cameraProviderFuture = ProcessCameraProvider.getInstance(context)

    PrcImageBg(R.drawable.scene_qr_input_bg) {
        //카메라 오픈
        if(sceneView.isAnalysis) {
            Box(
                modifier = Modifier.lp(0, 96, 912, 592),
                contentAlignment = Alignment.TopStart
            ) {
                // The factory runs when the view is first created and binds the front-camera
                // preview and analysis to the context cast to LifecycleOwner.
                AndroidView(
                    factory = { ctx ->
                        //미리보기 화면 설정
                        val previewView = PreviewView(ctx)

                        //프리뷰 객체 생성
                        val preview = Preview.Builder().build()

                        //전면 카메라 설정
                        val selector = CameraSelector.Builder()
                            .requireLensFacing(CameraSelector.LENS_FACING_FRONT)
                            .build()

                        //프리뷰에 카메라 시야 화면 입력
                        preview.setSurfaceProvider(previewView.surfaceProvider)

                        //카메라 분석 객체
                        val imageAnalysis = ImageAnalysis.Builder()
                            .setTargetResolution(Size(700, 500))
                            .setBackpressureStrategy(ImageAnalysis.STRATEGY_KEEP_ONLY_LATEST)
                            .build()

                        //카메라 분석 실행
                        //setAnalyzer(콜백 설정, 분석기)
                        //콜백 설정 : 메인 스레드에서 작동되도록 설정함
                        imageAnalysis.setAnalyzer(
                            ContextCompat.getMainExecutor(ctx),
                            QrCodeAnalyzer {
                                //qr 결과 얻음
                                if (it != null) {
                                    // A null read is turned into an empty string, which
                                    // onAnalyzerResult ignores.
                                    sceneView.onAnalyzerResult(it.text) //콜백 실행하여 결과 전달

                                } else {
                                    //qr 인식 못함
                                    sceneView.onAnalyzerResult("")
                                }
                            }
                        )

                        try {
                            //카메라와 라이프사이클 연동 등록
                            cameraProviderFuture.get().bindToLifecycle(
                                ctx as LifecycleOwner,
                                selector,
                                preview,
                                imageAnalysis
                            )

                        } catch (e: Exception) {
                            // A failed cast or a failed camera binding is only printed, and the
                            // scene keeps running without camera input until the countdown ends.
                            e.printStackTrace()
                        }

                        previewView
                    },
                    modifier = Modifier.fillMaxSize().clipToBounds()
                )
            }

            //프레임
            PrcImage(R.drawable.scene_qr_input_frame, Modifier.lp(0, 96, 912, 592))

            // Animation 객체
            val infiniteTransition = rememberInfiniteTransition("infinite transition")
            // Fades the green from opaque to fully transparent over 500 ms and back, repeating
            // without end; both texts use this color.
            val color by infiniteTransition.animateColor(
                //초기 색상
                Color(0xff60ddad),
                //반복마다 변경되는 값
                Color(0x0060ddad),
                // 애니메이션
                infiniteRepeatable(tween(500), repeatMode = RepeatMode.Reverse),
                "color"
            )
            //진행률
            PrcText(
                text = "${sceneView.progress}%",
                modifier = Modifier.lp(0, 119, 912, 96).wrapContentSize(),
                color = color,
                fontSize = 40.lpToSp()
            )

            //안내 가이드 (카운트 다운)
            PrcText(
                text = "핸드폰의 QR 코드를 여기에 위치시키세요\nQR 코드를 크게해서 사각 영역에 맞춰 주세요 (${sceneView.countSec})",
                modifier = Modifier.lp(0, 608, 912, 80).wrapContentSize(),
                color = color,
                fontSize = 30.lpToSp()
            )

            // Keyed on Unit, so the effect is set up once on entry; onDispose unbinds every camera
            // use case when this branch leaves composition.
            DisposableEffect(Unit) {
                //더이상 씬이 사라지거나 씬이 컴포즈에 나오지 않을때 작동
                onDispose {
                    //카메라 자원 해제
                    cameraProviderFuture.get().unbindAll()
                }
            }
        }
    }
}

package com.alrolor.prc2.data.task.prc.loop.open.dental.accept.qr

import com.alrolor.prc2.data.task.SceneTask
import com.alrolor.prc2.view.caption.CaptionManager
import com.alrolor.prc2.view.scene.SceneView
import kotlinx.coroutines.MainScope
import kotlinx.coroutines.launch
import kotlinx.coroutines.channels.Channel
import kotlinx.coroutines.coroutineScope

class QrInputSceneTask : SceneTask() {
    sealed class Result {
        class InputFromQr(val patId: String) : Result()
        data object Back : Result()
    }

    /**
     * Unbuffered, so each send suspends until onRun receives, and onRun receives only once.
     */
    val resultChannel = Channel<Result>()

    private var progress = 0
    private var isAnalysis = true
    val progressMax = 20
    val resultMap = mutableMapOf<String, Int>()

    override val timeoutSec = 100

    private fun updateView() {
        // Shown as a percentage: progress 10 with progressMax 20 gives 50.
        setSceneView(
            SceneView.QrInput(
                onAnalyzerResult = ::onAnalyzerResult,
                isAnalysis = isAnalysis,
                progress = (progress * 100f / progressMax).toInt(),
                counter = countSec
            )
        )
    }

    override fun onBegin() {
        CaptionManager.naviCaptionPart.apply {
            show = true
        }
    }

    override fun onEnd() {
        CaptionManager.naviCaptionPart.apply {
            show = false
        }
    }


    override suspend fun onRun(): Result {
        return coroutineScope {
            updateView()

            val countJob = launch {
                runCountJob {
                    updateView()
                }
                resultChannel.send(Result.Back)
            }

            val navigationJobCaptionJob = launch {
                CaptionManager.naviCaptionPart.receive()
                resultChannel.send(Result.Back)
            }


            // The first of timeout, navigation caption or QR read decides the result; cancelling
            // both jobs stops them sending afterwards.
            try {
                resultChannel.receive()
            } finally {
                navigationJobCaptionJob.cancel()
                countJob.cancel()
            }
        }
    }

    private fun onAnalyzerResult(result: String) {
        // Empty reads neither reset elapsed time nor advance progress.
        if (result.isEmpty()) return
        resetElapseSec()

        // Once enough reads are collected, report the most frequently read value
        if (progress >= progressMax) {
            isAnalysis = false
            // A first sighting is stored as 0, so counts run one below reads; strict > keeps the
            // earliest key among ties.
            val mostCommonResult = resultMap.entries.fold(Pair("", 0)) { acc, entry ->
                if (entry.value > acc.second) Pair(entry.key, entry.value) else acc
            }
            // The callback cannot suspend, so the send runs in its own coroutine.
            MainScope().launch {
                resultChannel.send(Result.InputFromQr(mostCommonResult.first))
            }
        } else {
            if (resultMap[result] != null) {
                resultMap[result] = resultMap[result]!! + 1
            } else {
                resultMap[result] = 0
            }
        }
        // Refreshed before the increment, so the view lags this read by one.
        updateView()
        progress++
    }
}

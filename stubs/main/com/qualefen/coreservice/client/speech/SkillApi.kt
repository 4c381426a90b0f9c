// Stand-in for the robot's SDK (a device), used off the robot; on the robot the vendor's SDK takes its place.
// Speech: connects at once; a text is spoken for RobotApi.delayMs, then completes, unless stopped first.
package com.qualefen.coreservice.client.speech

import android.content.Context
import com.qualefen.coreservice.client.ApiListener
import com.qualefen.coreservice.client.Pending
import com.qualefen.coreservice.client.listener.TextListener
import com.qualefen.coreservice.client.speech.entity.TTSEntity
import java.util.concurrent.CopyOnWriteArrayList

open class SkillCallback {
    open fun onStart() { }
    open fun onVolumeChange(volume: Int) { }
    open fun onSpeechParResult(result: String) { }
    open fun onStop() { }
    open fun onQueryEnded(status: Int) { }
}

class SkillApi {
    private val apiListeners = CopyOnWriteArrayList<ApiListener>()
    @Volatile private var speech: Pending? = null

    fun addApiEventListener(listener: ApiListener) { apiListeners += listener }

    fun connectApi(context: Context) = apiListeners.forEach { it.handleApiConnected() }

    // The stand-in hears nothing, so the speech callback is never called.
    fun registerCallBack(callback: SkillCallback) { }

    fun playText(entity: TTSEntity, listener: TextListener) {
        stopTTS()
        speech = Pending(listener::onStop, listener::onComplete)
    }

    fun stopTTS() { speech?.stop() }
}

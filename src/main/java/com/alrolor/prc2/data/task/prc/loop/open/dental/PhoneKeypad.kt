package com.alrolor.prc2.data.task.prc.loop.open.dental

import kotlinx.coroutines.MainScope
import kotlinx.coroutines.channels.Channel
import kotlinx.coroutines.launch

// 번호 입력 키패드, 최대 4자리까지 입력
class PhoneKeypad(number: String = "") {
    sealed class Key {
        class Number(val number: Int) : Key()
        data object Back : Key()
        data object Clear : Key()
        data object Enter : Key()
    }

    private val numberSb = StringBuffer(number)
    private val keyChannel = Channel<Key>()

    fun getNumber() = numberSb.toString()

    fun resetNumber() {
        numberSb.setLength(0)
    }

    /**
     * The buffer changes before the key is sent, so a receiver calling getNumber sees the new
     * value. A fifth digit, or Back on empty, changes nothing but is still sent.
     */
    fun onKey(key: Key) {
        when (key) {
            is Key.Number -> if (numberSb.length < 4) numberSb.append(key.number)
            is Key.Back -> if (numberSb.isNotEmpty()) numberSb.deleteCharAt(numberSb.length - 1)
            is Key.Clear -> numberSb.setLength(0)
            is Key.Enter -> {}
        }

        // The channel has no buffer, so sending from a new coroutine lets onKey return at once
        // while each send waits for receiveKey.
        MainScope().launch { keyChannel.send(key) }
    }

    suspend fun receiveKey() =
        keyChannel.receive()
}

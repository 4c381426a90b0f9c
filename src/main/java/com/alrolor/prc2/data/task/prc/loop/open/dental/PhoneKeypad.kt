/*
 * Keeps up to four typed digits in a buffer and draws the on-screen keypad that edits them with
 * Jetpack Compose. Each tap calls onKey, which changes the buffer and then queues the key. A
 * coroutine waiting in receiveKey takes the keys one at a time and can read number to see the
 * result. PhoneKeypadScreen reads number on every pass to choose which slots, digits and buttons
 * are drawn, which blink, and which accept taps.
 */
package com.alrolor.prc2.data.task.prc.loop.open.dental

import kotlinx.coroutines.channels.Channel
import androidx.compose.animation.animateColor
import androidx.compose.animation.core.RepeatMode
import androidx.compose.animation.core.infiniteRepeatable
import androidx.compose.animation.core.rememberInfiniteTransition
import androidx.compose.animation.core.tween
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.wrapContentSize
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.BlendMode
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.ColorFilter
import androidx.compose.ui.text.SpanStyle
import androidx.compose.ui.text.buildAnnotatedString
import androidx.compose.ui.text.withStyle
import com.alrolor.prc2.R
import com.alrolor.prc2.data.task.PrcFitText
import com.alrolor.prc2.data.task.PrcImage
import com.alrolor.prc2.data.task.PrcText
import com.alrolor.prc2.data.task.lp
import com.alrolor.prc2.data.task.lpToSp
import com.alrolor.prc2.data.task.prc.loop.open.OpenCompose
import com.alrolor.prc2.data.task.prc.loop.open.dental.PhoneKeypad.Key

// 번호 입력 키패드, 최대 4자리까지 입력
class PhoneKeypad(number: String = "") {
    /**
     * Number carries the digit shown on its grid button (0 to 9). Number is a plain class, so two
     * Number keys are never equal, and the code tells keys apart only by type checks.
     */
    sealed class Key {
        class Number(val number: Int) : Key()
        data object Back : Key()
        data object Clear : Key()
        data object Enter : Key()
    }

    /**
     * The starting number is kept as given, with no limit on its length. If it is longer than four
     * characters, Number keys add nothing and Back does nothing until Clear or resetNumber empties
     * the buffer.
     */
    private val numberSb = StringBuffer(number)
    /**
     * Because the buffer is UNLIMITED, trySend in onKey never fails for lack of room, so no tap is
     * dropped while no coroutine is receiving.
     */
    private val keyChannel = Channel<Key>(Channel.UNLIMITED)

    /**
     * Each read builds a new String from the buffer, so a caller holds a snapshot that later keys
     * do not change.
     */
    val number: String get() = numberSb.toString()

    /**
     * Empties the buffer without queuing a key, so a coroutine waiting in receiveKey is not woken
     * by this call.
     */
    fun resetNumber() {
        numberSb.setLength(0)
    }

    /**
     * The buffer changes before the key is sent, so a receiver reading number sees the new
     * value. A fifth digit, or Back on empty, changes nothing but is still sent.
     */
    fun onKey(key: Key) {
        when (key) {
            is Key.Number -> if (numberSb.length < 4) numberSb.append(key.number)
            is Key.Back -> if (numberSb.isNotEmpty()) numberSb.deleteCharAt(numberSb.length - 1)
            is Key.Clear -> numberSb.setLength(0)
            is Key.Enter -> {}
        }

        // The channel's buffer has no limit, so onKey returns at once and receiveKey takes the
        // keys in order.
        keyChannel.trySend(key)
    }

    /**
     * Suspends until a key is queued. Each key goes to exactly one receiver, in the order onKey
     * sent them.
     */
    suspend fun receiveKey() =
        keyChannel.receive()
}

@Composable
fun PhoneKeypadScreen(x: Int, y: Int, phoneKeypad: PhoneKeypad) {
    // The prompt fades to 0.3 alpha once four digits are in, the same moment the number keys are
    // turned off.
    PrcFitText(
        x, y, 645, 53,
        buildAnnotatedString {
            withStyle(SpanStyle(OpenCompose.highlightTextColor)) {
                append("휴대전화 마지막 4자리를")
            }
            append("입력해 주세요")
        },
        OpenCompose.textColor,
        40,
        alpha = if(phoneKeypad.number.length < 4) 1f else 0.3f
    )

    // Digit slots; the next slot to fill blinks
    for (i in 0..<4) {
        val numberW = 96
        val numberH = 96
        // Slots are 96 wide with a 14 gap, so slot i starts at x+89+110*i; for example, slot 2
        // starts at x+309.
        val numberX = x + 89 + (numberW + 14) * i
        val numberY = y + 66
        // Only the slot whose index equals the digit count gets the cursor. With four digits no
        // index matches, so no slot blinks.
        if (i == phoneKeypad.number.length) {
            val infiniteTransition = rememberInfiniteTransition("")
            // The tint moves from opaque red to fully transparent over 1000 ms and then reverses,
            // so the cursor pulses every two seconds.
            val color by infiniteTransition.animateColor(
                initialValue = Color(0xFFFF3030),
                targetValue = Color(0x00000000),
                animationSpec = infiniteRepeatable(
                    tween(1000),
                    RepeatMode.Reverse
                ), label = ""
            )
            PrcImage(
                R.drawable.phone_keypad_number_cursor_bg,
                modifier = Modifier.lp(numberX, numberY, numberW, numberH), colorFilter = ColorFilter.tint(color, BlendMode.Darken)
            )
        } else {
            PrcImage(R.drawable.phone_keypad_number_bg, modifier = Modifier.lp(numberX, numberY, numberW, numberH))
        }
        // A digit is drawn on each filled slot, centred by wrapContentSize inside the slot bounds.
        if (i < phoneKeypad.number.length) {
            PrcText(
                phoneKeypad.number[i].toString(),
                modifier = Modifier.lp(numberX, numberY, numberW, numberH).wrapContentSize(),
                Color.White,
                35.lpToSp()
            )
        }
    }

    // The keys fill a 4×3 grid in reading order. Clear has no cell here and gets its own button at
    // the end of this function.
    val keys = arrayOf(
        Key.Number(1), Key.Number(2), Key.Number(3),
        Key.Number(4), Key.Number(5), Key.Number(6),
        Key.Number(7), Key.Number(8), Key.Number(9),
        Key.Back,Key.Number(0),Key.Enter
    )
    // 3-column keypad grid
    for ((idx, key) in keys.withIndex()) {
        val buttonW = 163
        val buttonH = 96
        val buttonX = x + 42 + (buttonW + 16) * (idx % 3)
        // The column is idx%3 and the row is idx/3; for example, key 0 at idx 10 is in column 1,
        // row 3, so it sits at x+221, y+556.
        val buttonY = y + 167 + 53 + (buttonH + 16) * (idx / 3)
        when(key) {
            is Key.Number -> {
                // While four or more digits are in, each number key is drawn faded with a gray
                // label and has no click handler.
                if (phoneKeypad.number.length < 4) {
                    PrcImage(
                        R.drawable.phone_keypad_number_btn,
                        modifier = Modifier.lp(buttonX, buttonY, buttonW, buttonH).clickable {
                            phoneKeypad.onKey(key)
                        }
                    )
                    PrcText(
                        key.number.toString(),
                        modifier = Modifier.lp(buttonX, buttonY, buttonW, buttonH).wrapContentSize(),
                        Color.White,
                        40.lpToSp()
                    )
                } else {
                    PrcImage(
                        R.drawable.phone_keypad_number_btn,
                        modifier = Modifier.lp(buttonX, buttonY, buttonW, buttonH),
                        alpha = 0.3f
                    )
                    PrcText(
                        key.number.toString(),
                        modifier = Modifier.lp(buttonX, buttonY, buttonW, buttonH).wrapContentSize(),
                        Color.Gray,
                        40.lpToSp()
                    )
                }
            }
            is Key.Back -> {

                // Back is tappable only with one to four digits. An empty buffer, or one longer
                // than four from the starting number, shows it faded with no click handler.
                if (phoneKeypad.number.length in 1..4) {
                    PrcImage(
                        R.drawable.phone_keypad_back_btn,
                        modifier = Modifier.lp(buttonX, buttonY, buttonW, buttonH)
                            .clickable {
                                phoneKeypad.onKey(key)
                            }
                    )
                } else {
                    PrcImage(
                        R.drawable.phone_keypad_back_btn,
                        modifier = Modifier.lp(buttonX, buttonY, buttonW, buttonH),
                        alpha = 0.3f
                    )
                }

            }
            is Key.Enter -> {
                // Enter is tappable from four digits on, and it blinks with the same red pulse as
                // the slot cursor.
                if (phoneKeypad.number.length >= 4) {
                    val infiniteTransition = rememberInfiniteTransition("")
                    val color by infiniteTransition.animateColor(
                        initialValue = Color(
                            0xFFFF3030
                        ),
                        targetValue = Color(
                            0x00000000
                        ),
                        animationSpec = infiniteRepeatable(
                            animation = tween(
                                1000
                            ),
                            repeatMode = RepeatMode.Reverse
                        ), label = ""
                    )
                    PrcImage(
                        R.drawable.phone_keypad_enter_btn,
                        modifier = Modifier.lp(buttonX, buttonY, buttonW, buttonH).clickable {
                            phoneKeypad.onKey(key)
                        },
                        colorFilter = ColorFilter.tint(color, BlendMode.Darken)
                    )
                } else {
                    PrcImage(
                        R.drawable.phone_keypad_enter_btn,
                        modifier = Modifier.lp(buttonX, buttonY, buttonW, buttonH),
                        alpha = 0.3f
                    )
                }
            }
            is Key.Clear -> {}
        }
    }

    // Clear is drawn at x+491, y+142 at 44×44. It accepts taps whatever the digit count, and an
    // empty buffer still queues a Clear key.
    PrcImage(
        R.drawable.phone_keypad_clear_btn,
        modifier = Modifier
            .lp(x + 491, y + 89 + 53, 44, 44)
            .clickable { phoneKeypad.onKey(Key.Clear) }
    )
}

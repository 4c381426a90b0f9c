/*
 * Holds the time to display plus the inherited visibility flag.
 */
package com.alrolor.prc2.view.caption.part

import com.alrolor.prc2.view.caption.CaptionPartView
import java.time.LocalDateTime

class ClockCaptionPartView(
    isShow: Boolean,
    val localDateTime:LocalDateTime
): CaptionPartView(isShow) {
}

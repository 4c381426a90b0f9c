/*
 * Snapshot of the pending patient call count plus the inherited visibility flag.
 */
package com.alrolor.prc2.view.caption.part

import com.alrolor.prc2.view.caption.CaptionPartView

class CallPatientCaptionPartView(
    isShow: Boolean,
    val count: Int,
) : CaptionPartView(isShow)

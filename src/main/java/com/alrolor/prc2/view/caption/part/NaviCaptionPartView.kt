/*
 * Caption part view data that carries the shown flag and an onBack callback.
 */
package com.alrolor.prc2.view.caption.part

import com.alrolor.prc2.view.caption.CaptionPartView

class NaviCaptionPartView(
    isShow: Boolean,
    val onBack: () -> Unit
) : CaptionPartView(isShow)

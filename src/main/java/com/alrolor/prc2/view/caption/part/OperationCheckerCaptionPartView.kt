/*
 * Caption view data that adds the checker's open flag to the shown flag.
 */
package com.alrolor.prc2.view.caption.part

import com.alrolor.prc2.view.caption.CaptionPartView

class OperationCheckerCaptionPartView(
    isShow: Boolean,
    val isOpen: Boolean,
) : CaptionPartView(isShow)

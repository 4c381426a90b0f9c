/*
 * Carries visibility plus whether a custom logo file was found.
 */
package com.alrolor.prc2.view.caption.part

import com.alrolor.prc2.view.caption.CaptionPartView

class LogoCaptionPartView(
        isShow: Boolean,
        val isLogoImage: Boolean): CaptionPartView(isShow)

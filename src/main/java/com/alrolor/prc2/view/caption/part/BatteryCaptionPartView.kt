/*
 * Immutable battery snapshot holding the percentage level, the charging flag and the inherited
 * visibility.
 */
package com.alrolor.prc2.view.caption.part

import com.alrolor.prc2.view.caption.CaptionPartView

class BatteryCaptionPartView(
    isShow: Boolean,
    val batteryLevel: Int,
    val isCharging: Boolean
) : CaptionPartView(isShow)

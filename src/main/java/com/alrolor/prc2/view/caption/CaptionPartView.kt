package com.alrolor.prc2.view.caption

// CaptionPart의 정보를 가지고 있다.
// 각 파트별로 isShow이 있다.
open class CaptionPartView(
    val isShow: Boolean
)

package com.alrolor.prc2.view.caption

// CaptionParts들을 가로로 나열한 Caption에서 하나의 부품이다.
// Part의 값이 변경되면 CaptionManager 전달되고,
// CaptionView에 반영된다.
abstract class CaptionPart(
    private val captionManager: CaptionManager,
    initIsShow: Boolean = true,
) {
    // 기본값 설정 : 보여줌
    var isShow = initIsShow
        set(value) {
            field = value
            // Every assignment, even of the same value, rebuilds the CaptionView. The initial
            // value skips this setter, so constructing a part triggers no update.
            updateCaptionPartView()
        }

    // CaptionPartView는 CaptionManager에 공유되어,
    // CaptionPartView가 변경되었을 때, 새로운 CaptionView를 만들게 한다.
    // 캡션이 변경되었을 때, 호출하면 된다.
    fun updateCaptionPartView() {
        captionManager.updateCaptionView()
    }
}

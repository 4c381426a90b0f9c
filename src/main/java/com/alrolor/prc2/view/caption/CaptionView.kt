/*
 * Bundles one display snapshot from each of the six caption parts (navigation, logo, battery,
 * clock, operation checker and patient calls) into a single value with read-only properties.
 */
package com.alrolor.prc2.view.caption

import com.alrolor.prc2.view.caption.part.BatteryCaptionPartView
import com.alrolor.prc2.view.caption.part.CallPatientCaptionPartView
import com.alrolor.prc2.view.caption.part.ClockCaptionPartView
import com.alrolor.prc2.view.caption.part.LogoCaptionPartView
import com.alrolor.prc2.view.caption.part.NaviCaptionPartView
import com.alrolor.prc2.view.caption.part.OperationCheckerCaptionPartView

/**
 * Its fields are fixed once built, so a refreshed caption needs a new instance.
 */
class CaptionView(
    val naviCaptionPartView: NaviCaptionPartView,
    val logoCaptionPartView: LogoCaptionPartView,
    val batteryCaptionPartView: BatteryCaptionPartView,
    val clockCaptionPartView: ClockCaptionPartView,
    val operationCheckerCaptionPartView: OperationCheckerCaptionPartView,
    val callPatientCaptionPartView: CallPatientCaptionPartView,
)

/*
 * Mutable tuning values for promote mode, with their defaults. ModeManager keeps one shared
 * instance as promoteMode, and callers may change any field.
 */
package com.alrolor.prc2.mode

class PromoteMode {
    var patrolCount: Int = 3                       // patrol count
    var patrolStaySec: Int = 3                     // second
    var videoCount: Int = 2
    var startNavigationTimeoutSec: Int  = 60
    var startNavigationLinearSpeed: Double = 0.2
    var startNavigationAngularSpeed: Double = 1.0
    var promotePausedSceneTaskTimeoutSec: Int = 30      // second
}

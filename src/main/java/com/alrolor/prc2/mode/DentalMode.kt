/*
 * Empty class with no state; ModeManager keeps one shared instance of it as dentalMode.
 */
package com.alrolor.prc2.mode

class DentalMode {
}

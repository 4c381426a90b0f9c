/*
 * Snapshot of the two tap actions and whether the devel box shows.
 */
package com.alrolor.prc2.view.hidden

class HiddenView(
    val onAdmin: () -> Unit,
    val isDevelButtonShow: Boolean,
    val onDevel: () -> Unit,
)

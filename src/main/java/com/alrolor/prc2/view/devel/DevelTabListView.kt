/*
 * Bundles the tabs, the selected index and the callbacks that show the panel and change the
 * selection.
 */
package com.alrolor.prc2.view.devel

class DevelTabListView (
  val onIsShow: (Boolean) -> Unit,
  val develTabArr: Array<DevelTab>,
  val selTab: Int,
  val onSelTab: (Int) -> Unit,
)

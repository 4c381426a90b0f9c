/*
 * Holds the admin tabs, the selected index and the callbacks; tab names are listed in array order.
 */
package com.alrolor.prc2.view.admin

class AdminTabListView(
    val onIsShow: (Boolean) -> Unit,
    val adminTabArr: Array<AdminTab>,
    val selTab: Int,
    val onSelTab: (Int) -> Unit
) {
    val tabNameList get() = adminTabArr.map { it.name }
}

package com.alrolor.prc2

import android.os.SystemClock
import com.alrolor.prc2.view.admin.AdminManager
import com.alrolor.prc2.view.hidden.HiddenManager
import com.alrolor.prc2.view.scene.SceneView
import org.junit.Test

class AdminDbgTest : AppTest() {
    private fun measure(what: String, ms: Long) {
        val t0 = System.currentTimeMillis(); val v0 = SystemClock.uptimeMillis()
        var n = 0; var last = t0; var maxGap = 0L
        waitFor(what, ms + 60_000) { val now = System.currentTimeMillis(); maxGap = maxOf(maxGap, now - last); last = now; n++; now - t0 > ms }
        println("DBG $what: steps=$n maxGap=$maxGap real=${System.currentTimeMillis() - t0} virtual=${SystemClock.uptimeMillis() - v0}")
    }

    @Test
    fun dbg() {
        waitScene<SceneView.Home>(60_000)
        measure("home", 5000)
        HiddenManager.hiddenViewSf.value.onAdmin()
        for (i in 0..8) { AdminManager.adminTabListViewSf.value.onSelTab(i); measure("tab$i", 4000) }
        AdminManager.adminTabListViewSf.value.onIsShow(false)
        measure("closed", 5000)
    }
}

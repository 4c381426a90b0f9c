package com.alrolor.prc2

import android.content.Intent
import android.os.Environment
import com.alrolor.prc2.data.ResourceUpdateManager
import com.alrolor.prc2.data.UpdateManager
import com.alrolor.prc2.view.admin.AdminManager
import com.alrolor.prc2.view.admin.AdminTabView
import com.alrolor.prc2.view.caption.CaptionManager
import com.alrolor.prc2.view.hidden.HiddenManager
import org.junit.After
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.rules.TemporaryFolder
import org.robolectric.Shadows.shadowOf
import java.io.File
import java.net.ServerSocket

/** App and resource update from the admin tabs against the FTP/HTTP stand-ins over a copy of stubs/update-server. */
class UpdateTest : AppTest() {
    @get:Rule val tmp = TemporaryFolder()
    private lateinit var root: File
    private val apkDir get() = File(root, "mini/tm/prc/apk")
    private val appDir get() = File(Environment.getExternalStorageDirectory(), "prc2")

    @Before
    fun startServers() {
        root = tmp.newFolder()
        // Tests add and delete files in this copy, so the source folder stays as it is.
        File("stubs/update-server").copyRecursively(root)
        // Port 0 lets the system pick a free port; the socket is closed at once and only its
        // number is kept.
        val (ftp, http) = List(2) { ServerSocket(0).use { it.localPort } }
        Hosts.startUpdateServers(root, "download", "<FTP_PASSWORD>", ftp, http)
        UpdateManager.run { hostName = "127.0.0.1"; ftpPort = ftp; httpPort = http }
        ResourceUpdateManager.run { hostName = "127.0.0.1"; ftpPort = ftp; httpPort = http }
        HiddenManager.hiddenViewSf.value.onAdmin()
    }

    @After
    fun stopServers() = Hosts.stopUpdateServers()

    private fun <T : AdminTabView> view(index: Int): T {
        AdminManager.adminTabListViewSf.value.onSelTab(index)
        // The cast is unchecked, so a wrong index fails only where the caller uses the view as T.
        @Suppress("UNCHECKED_CAST") return AdminManager.adminTabViewSf.value as T
    }
    private val appTab get() = AdminManager.adminTabViewSf.value as AdminTabView.AppUpdate
    private val resTab get() = AdminManager.adminTabViewSf.value as AdminTabView.ResourceUpdate

    /** Runs [step] on the app update tab and waits for it to end; gives the last sub text. */
    private fun appStep(step: AdminTabView.AppUpdate.() -> Unit): String {
        view<AdminTabView.AppUpdate>(6).step()
        // The step counts as ended once isAutoUpdate is false, and only then is the sub text read.
        waitFor("app update step") { !appTab.isAutoUpdate }
        return appTab.autoUpdateSubText
    }

    private fun resourceUpdate(site: String): AdminTabView.ResourceUpdate {
        view<AdminTabView.ResourceUpdate>(7).onSiteName(site)
        resTab.onUpdate()
        waitFor("resource update", 30_000) { !resTab.isUpdate }
        return resTab
    }

    @Test
    fun autoUpdateDownloadsTheNewerApkAndStartsTheInstaller() {
        appStep { onAutoUpdate() }
        val intent = shadowOf(app).nextStartedActivity
        assertEquals(Intent.ACTION_VIEW, intent.action)
        assertEquals("application/vnd.android.package-archive", intent.type)
        assertEquals("content://com.alrolor.prc2.fileprovider/files/prc2.apk", intent.data.toString())
        // The downloaded copy must match the newest prc2 apk in the served folder byte for byte.
        assertArrayEquals(File(apkDir, "prc2_0.09.012.apk").readBytes(), File(app.filesDir, "prc2.apk").readBytes())
    }

    @Test
    fun checkPicksTheNewestVersionAndEachFailureEndsTheUpdate() {
        listOf("prc2_0.09.013.apk", "prc2_0.09.010.apk", "other_0.09.020.apk").forEach { File(apkDir, it).writeText(it) }
        // prc2_0.09.013 wins over 0.09.010 and 0.09.012, while other_0.09.020 is passed over
        // because of its prefix.
        assertEquals("업데이트가 필요합니다.  prc2_0.09.013.apk (ver. 0.09.013)", appStep { onCheck() })
        assertTrue(appTab.isDownload)
        apkDir.listFiles()!!.forEach { it.delete() }
        File(apkDir, "prc2_0.09.011.apk").writeText("same")
        // With only 0.09.011 left, the message differs from the one for 0.09.013, so that version
        // is not taken as newer.
        assertEquals("이미 최신 버전입니다.  prc2_0.09.011.apk (ver. 0.09.011)", appStep { onAutoUpdate() })
        File(apkDir, "prc2_0.09.011.apk").delete()
        assertEquals("not found", appStep { onCheck() })
        // Nothing downloaded: install stops at the missing file.
        assertEquals("파일이 없습니다.", appStep { onInstall() })
        assertNull(shadowOf(app).nextStartedActivity)

        // Leaving the tab (hide) cancels a running update.
        File(apkDir, "prc2_0.09.012.apk").writeText("new")
        view<AdminTabView.AppUpdate>(6).onAutoUpdate()
        // Switching to tab 8 right after the start is what cancels the update; six seconds later
        // there must be neither the apk nor an installer start.
        view<AdminTabView.Etc>(8)
        runFor(6000)
        assertFalse(File(app.filesDir, "prc2.apk").exists())
        assertNull(shadowOf(app).nextStartedActivity)
        Hosts.stopUpdateServers()
        assertTrue(appStep { onCheck() }.startsWith("fail: "))
    }

    @Test
    fun resourceUpdateDownloadsTheSiteFilesAndDeleteAllRemovesThem() {
        val site = File(root, "mini/tm/prc/resource/clinic1")
        val update = resourceUpdate("clinic1")
        assertEquals(site.list()!!.sorted(), appDir.list()!!.sorted())
        site.listFiles()!!.forEach { assertArrayEquals(it.readBytes(), File(appDir, it.name).readBytes()) }
        assertTrue(CaptionManager.logoCaptionPart.getLogoCaptionPartView().isLogoImage)
        update.onDeleteAll()
        assertEquals(emptyList<String>(), appDir.list()!!.toList())
        assertEquals("삭제 완료", resTab.updateText)
    }

    @Test
    fun aFileThatFailsOrASubFolderDoesNotStopTheResourceUpdate() {
        val site = File(root, "mini/tm/prc/resource/site2").apply { mkdirs() }
        File(site, "logo.png").writeText("logo")
        File(site, "sub").mkdir()
        File(site, "sub/about_0.png").writeText("nested")
        File(site, "bad#.png").writeText("not served")
        val update = resourceUpdate("site2")
        // bad#.png is the one failed file. The sub folder and its file are left out without
        // counting as failures, so the text reads "fail: 1 file(s)" and only logo.png lands.
        assertEquals("fail: 1 file(s)", update.updateSubText)
        assertEquals(listOf("logo.png"), appDir.list()!!.toList())
        // A site folder the server does not have fails at the change of directory.
        assertEquals("fail: changeWorkingDirectory() error", resourceUpdate("nosuchsite").updateSubText)
        Hosts.stopUpdateServers()
        assertTrue(resourceUpdate("site2").updateSubText.startsWith("fail: "))
    }
}

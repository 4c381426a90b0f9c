/*
 * Runs the resource-update tab. It copies the site name, password and progress fields into an
 * AdminTabView.ResourceUpdate, and every setter writes its value back and calls updateAdminTabView
 * so a fresh view is built. An update launches one IO coroutine: it lists the site's remote folder
 * over FTP, keeps the files that resolve inside the local app folder, then downloads them over
 * HTTP and turns each result into the two status texts. isUpdate is set at the start of onUpdate
 * and cleared by updateComplete or updateCancel, and the screen disables both buttons while it is
 * set.
 */
package com.alrolor.prc2.view.admin.tab

import android.os.Environment
import com.alrolor.prc.data.DirDownloader
import com.alrolor.prc2.R
import com.alrolor.prc2.data.FileDownloader
import com.alrolor.prc2.data.ResourceUpdateManager
import com.alrolor.prc2.view.admin.AdminManager
import com.alrolor.prc2.view.admin.AdminTab
import com.alrolor.prc2.view.admin.AdminTabView
import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import java.io.File
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.LazyRow
import androidx.compose.material3.Button
import androidx.compose.material3.OutlinedTextField
import androidx.compose.runtime.Composable
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.input.PasswordVisualTransformation
import androidx.compose.ui.unit.dp
import com.alrolor.prc2.view.admin.AdminText

class ResourceUpdateAdminTab(adminManager: AdminManager) : AdminTab(adminManager) {
    override val name: String = "업데이트\n(리소스)"

    /**
     * Values are copied when this is called, and the view does not track later changes, so each
     * callback stores its value and then asks for a rebuilt view.
     */
    override fun getAdminTabView(): AdminTabView = AdminTabView.ResourceUpdate(
            siteName = ResourceUpdateManager.siteName,
            onSiteName = {
                ResourceUpdateManager.siteName = it
                updateAdminTabView()
            },
            sitePw = ResourceUpdateManager.sitePw,
            onSitePw = {
                ResourceUpdateManager.sitePw = it
                updateAdminTabView()
            },

            isUpdate = isUpdate,
            updateText = updateText,
            updateSubText = updateSubText,

            onUpdate = { onUpdate() },
            onDeleteAll = { onDeleteAll() }
    )

    /**
     * Host and ports are read from ResourceUpdateManager on each use, so a change there applies to
     * the next update without rebuilding this tab.
     */
    private val hostName get() = ResourceUpdateManager.hostName
    private val ftpPort get() = ResourceUpdateManager.ftpPort
    private val httpPort get() = ResourceUpdateManager.httpPort
    /**
     * Relative remote root. The current siteName is appended to it for both the FTP listing and
     * the HTTP downloads.
     */
    private val remoteDir = "mini/tm/prc/resource"

    /**
     * Holds the running update so updateComplete and updateCancel can cancel it; null when none is
     * stored.
     */
    private var job: Job? = null
    private var isUpdate: Boolean = false
    private fun setUpdate(value: Boolean) {
        isUpdate = value
        updateAdminTabView()
    }

    private var updateText = ""
    fun setUpdateText(value: String) {
        updateText = value
        updateAdminTabView()
    }

    private var updateSubText = ""
    fun setUpdateSubText(value: String) {
        updateSubText = value
        updateAdminTabView()
    }

    private fun onUpdate() {
        setUpdate(true)

        // Launched in a fresh scope that is not tied to any lifecycle; job is kept so
        // updateComplete or updateCancel can stop it.
        job = CoroutineScope(Dispatchers.IO).launch {
            // A cancel or a completion cancels this job; any other error ends the update with its message.
            try {
                setUpdateText("checking....")
                setUpdateSubText("")
                delay(1000)

                // Lists the current site's remote folder over FTP. Collecting suspends this
                // coroutine until the flow ends or the job is cancelled.
                val flow = DirDownloader().download(hostName, ftpPort, "$remoteDir/${ResourceUpdateManager.siteName}", false)
                flow.collect {
                    when (it) {
                        is DirDownloader.Result.Success -> {
                            // Local target root is external storage plus the app's name, the same
                            // folder onDeleteAll clears.
                            val localDir = "${Environment.getExternalStorageDirectory()}/${ResourceUpdateManager.context.resources.getString(R.string.app_name)}"
                            val fileDirList = ArrayList<String>()
                            it.dirFtpFileArr.forEach { df ->
                                val fileDir = df.dir + "/" + df.ftpFile.name
                                // Only plain files whose path stays under localDir are queued, so
                                // a name containing ../ that resolves elsewhere is dropped.
                                if (df.ftpFile.isFile && isInsideDir(File(localDir), fileDir)) {
                                    fileDirList.add(fileDir)
                                }
                            }

                            setUpdateText("downloading....")
                            setUpdateSubText("${fileDirList.size} file(s) is downloading...")
                            delay(1000)

                            val downloader = FileDownloader()
                            // Fetches the same relative paths over HTTP from the same site folder
                            // into localDir and emits progress results that are handled below.
                            val downloads = downloader.downloads("http://$hostName", httpPort, "${remoteDir}/${ResourceUpdateManager.siteName}", fileDirList.toTypedArray(), localDir)
                            downloads.collect { result2 ->
                                when (result2) {
                                    is FileDownloader.Result.Begin -> {

                                    }
                                    is FileDownloader.Result.DownloadFile -> {
                                        when (result2.subResult) {
                                            is FileDownloader.Result.DownloadFile.Begin -> {
                                                // subResult.index is zero-based, so the first of 5
                                                // files shows (1/5).
                                                setUpdateText("downloading.... (${result2.subResult.index + 1}/${fileDirList.size})")
                                                setUpdateSubText("${result2.subResult.localPath} begin...")
                                                // This delay, and the one after a failed file, holds
                                                // each message on screen for at least 500 ms before
                                                // the next result is processed.
                                                delay(500)
                                            }
                                            is FileDownloader.Result.DownloadFile.Downloading -> {

                                            }
                                            is FileDownloader.Result.DownloadFile.Success -> {
                                                setUpdateSubText("${result2.subResult.localPath} ok")
                                            }
                                            is FileDownloader.Result.DownloadFile.Fail -> {
                                                setUpdateSubText("${result2.subResult.localPath} fail")
                                                delay(500)
                                            }
                                        }
                                    }
                                    is FileDownloader.Result.Complete -> {
                                        // updateComplete cancels this very job, so the coroutine
                                        // stops at its next cancellable suspension, and that
                                        // CancellationException is rethrown below rather than
                                        // reported.
                                        updateComplete()
                                    }
                                    is FileDownloader.Result.Fail -> {
                                        // A failed download run still ends like a completion; only
                                        // the sub text records how many files failed.
                                        setUpdateSubText("fail: ${result2.failCount} file(s)")
                                        updateComplete()
                                    }
                                }
                            }
                        }
                        is DirDownloader.Result.Fail -> {
                            setUpdateSubText("fail: ${it.message}")
                            // A listing failure ends as a cancel: onCancelUpdate overwrites the
                            // main text, while the sub text keeps the message.
                            onCancelUpdate()
                        }
                    }
                }
            } catch (e: CancellationException) {
                // Rethrown so that a cancel from updateComplete or updateCancel is not reported as
                // a failure.
                throw e
            } catch (e: Exception) {
                setUpdateSubText("fail: ${e.message}")
                updateCancel()
            }

        }
    }

    /**
     * Both paths are made canonical, which resolves .. and symlinks, and the target must start
     * with base plus a separator. For example, base /sdcard/App with "img/a.png" gives
     * /sdcard/App/img/a.png and true, while "../x" gives /sdcard/x and false. The separator also
     * rejects a sibling such as /sdcard/App2, and a path equal to base returns false.
     */
    private fun isInsideDir(baseDir: File, relativePath: String): Boolean {
        val base = baseDir.canonicalFile
        val target = File(base, relativePath).canonicalFile
        return target.path.startsWith(base.path + File.separator)
    }

    /**
     * Deletes only regular files directly in the app folder, so subfolders and their contents
     * stay. If listFiles returns null, nothing is deleted, yet the done text is still shown.
     */
    private fun onDeleteAll() {
        val dir = File("${Environment.getExternalStorageDirectory()}/${ResourceUpdateManager.context.resources.getString(R.string.app_name)}")
        dir.listFiles()?.forEach {
            if (!it.isDirectory) {
                it.delete()
            }
        }
        setUpdateText("삭제 완료")
    }

    /**
     * Clears isUpdate even when job is already null, unlike updateCancel, and leaves both status
     * texts unchanged.
     */
    fun updateComplete() {
        job?.cancel()
        job = null
        setUpdate(false)
    }

    /**
     * Does nothing when no job is stored, so isUpdate keeps its value in that case.
     */
    private fun updateCancel() {
        if (job != null) {
            job!!.cancel()
            job = null
            setUpdate(false)
        }
    }

    /**
     * Shows the cancelled text even when no update was running.
     */
    fun onCancelUpdate() {
        updateCancel()
        setUpdateText("취소됨")
    }

}

/**
 * Each keystroke is reported through onSiteName or onSitePw. The buttons and status lines read
 * adminTabView directly instead of local state.
 */
@Composable
fun ResourceUpdateAdminTabScreen(adminTabView: AdminTabView.ResourceUpdate) {
    // Seeded from adminTabView only on first composition, so typing is not held back by the
    // rebuilt view; each edit is still reported at once.
    val siteName = remember { mutableStateOf(adminTabView.siteName) }
    val sitePw = remember { mutableStateOf(adminTabView.sitePw) }

    LazyColumn(
        contentPadding = PaddingValues(horizontal = 30.dp, vertical = 10.dp)
    ) {
        item {
            OutlinedTextField(
                value = siteName.value,
                onValueChange = {
                    siteName.value = it
                    adminTabView.onSiteName(it)
                },
                label = { AdminText("사이트 이름") },
                singleLine = true,
                textStyle = TextStyle(color = AdminManager.textColor)
            )
        }
        item {
            OutlinedTextField(
                value = sitePw.value,
                onValueChange = {
                    sitePw.value = it
                    adminTabView.onSitePw(it)
                },
                label = { AdminText("사이트 비밀번호") },
                singleLine = true,
                visualTransformation = PasswordVisualTransformation(),
                textStyle = TextStyle(color = AdminManager.textColor)
            )
        }
        item {
            // Both buttons wait while an update runs.
            LazyRow(
                verticalAlignment = Alignment.CenterVertically
            ) {
                item {
                    Button(onClick = { adminTabView.onUpdate() }, enabled = !adminTabView.isUpdate) {
                        AdminText("업데이트")
                    }
                    Button(onClick = { adminTabView.onDeleteAll() }, enabled = !adminTabView.isUpdate) {
                        AdminText("전체 삭제")
                    }
                }
            }
        }
        item {
            // Status lines written by setUpdateText and setUpdateSubText, as held in this view
            // when it was built.
            AdminText(adminTabView.updateText)
        }
        item {
            AdminText(adminTabView.updateSubText)
        }
    }
}

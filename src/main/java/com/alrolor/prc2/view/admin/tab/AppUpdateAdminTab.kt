/*
 * Runs the app self-update from an admin tab. It checks the update host for a matching APK,
 * downloads it to a local file and hands that file to UpdateManager to install, either all three
 * stages in turn or one stage at a time. Every state setter calls updateAdminTabView(), and
 * getAdminTabView() packs the current state and callbacks into an AdminTabView.AppUpdate that
 * AppUpdateAdminTabScreen draws. A run's state lives in job, autoUpdateStep and isAutoUpdate:
 * autoUpdateComplete and autoUpdateCancel clear it, and onHide resets it when the tab closes.
 */
package com.alrolor.prc2.view.admin.tab

import com.alrolor.prc2.BuildConfig
import com.alrolor.prc2.data.UpdateManager
import com.alrolor.prc2.view.admin.AdminManager
import com.alrolor.prc2.view.admin.AdminTab
import com.alrolor.prc2.view.admin.AdminTabView
import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.LazyRow
import androidx.compose.material3.Button
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.unit.dp
import com.alrolor.prc2.view.admin.AdminText

class AppUpdateAdminTab (
    adminManager: AdminManager
) : AdminTab(adminManager) {

    override val name: String
        get() = "업데이트 (앱)"

    /**
     * isDownload and isInstall are worked out on each call, not stored. A name accepted by
     * UpdateManager enables download, and an existing local apkFileName enables install.
     */
    override fun getAdminTabView(): AdminTabView {
            return AdminTabView.AppUpdate(
                    BuildConfig.VERSION_NAME,
                    isAutoUpdate,
                    autoUpdateStep,
                    autoUpdateText, autoUpdateSubText,
                    onAutoUpdate = { onAutoUpdate() },
                    onCancelAutoUpdate = { onCancelAutoUpdate() },

                    onCheck = { onCheck() },
                    isDownload = UpdateManager.isValidRemoteFileName(remoteFileName),
                    onDownload = { onDownload() },
                    isInstall = UpdateManager.isFileExists(apkFileName),
                    onInstall = { onInstall() }

            )
    }


    /**
     * Set from onAutoUpdate until the run completes, is cancelled or the tab hides. The screen
     * disables every start button while it is true.
     */
    private var isAutoUpdate: Boolean = false
                        set(value) {
                            field = value
                            updateAdminTabView()
                        }

    /**
     * 0 runs check, download and install in sequence, and 1, 2 and 3 run only that one stage. The
     * screen also uses it as an index into its step labels, so it must stay within 0..3.
     */
    private var autoUpdateStep: Int = 0
                        set(value) {
                            field = value
                            updateAdminTabView()
                        }


    /**
     * These three are read from UpdateManager on every access, so a change there reaches the next
     * stage without rebuilding the tab.
     */
    private val hostName get() = UpdateManager.hostName
    private val ftpPort get() = UpdateManager.ftpPort
    private val httpPort get() = UpdateManager.httpPort
    private var remoteDir = "mini/tm/prc/apk"
    /**
     * The download and the install are both given this name, and its existence on disk enables the
     * install button.
     */
    private var apkFileName = "prc2.apk"
    private var prefix = "prc2_"

    private var autoUpdateText: String = ""
        set(value) {
            field = value
            updateAdminTabView()
        }

    private var autoUpdateSubText: String = ""
        set(value) {
            field = value
            updateAdminTabView()
        }


    /**
     * Set only by a Found check result, and cleared on show, on hide and at the start of each
     * check. Download refuses to run unless UpdateManager accepts it.
     */
    private var remoteFileName: String = ""
        set(value) {
            field = value
            updateAdminTabView()
        }

    private var checkResult: String = ""
        set(value) {
            field = value
            updateAdminTabView()
        }

    /**
     * Handle of the running update coroutine. It is null when nothing runs or after complete,
     * cancel or hide.
     */
    private var job: Job? = null

    /**
     * 화면 표시 시 원격 파일 이름 초기화
     */
    override fun onShow() {
        this.remoteFileName = ""

    }

    /**
     * 화면 닫기전 처리
     */
    override fun onHide() {
        job?.let {
            it.cancel()
            job = null
        }
        isAutoUpdate = false
        autoUpdateStep = 0

        autoUpdateText = ""
        autoUpdateSubText = ""

        remoteFileName = ""
    }



    private fun onCheck() {
        this.onAutoUpdate(step = 1)
    }

    private fun onDownload() {
        this.onAutoUpdate(step = 2)
    }
    private fun onInstall() {
        this.onAutoUpdate(step = 3)
    }

    /**
     * Each stage runs only when step is 0 or its own number, so one coroutine serves both the full
     * run and the single-stage buttons.
     */
    private fun onAutoUpdate(step:Int = 0) {
        this.isAutoUpdate = true
        this.autoUpdateStep = step
        // The coroutine runs in a new IO scope. job keeps its handle so that cancel, complete and
        // onHide can stop it.
        job = CoroutineScope(Dispatchers.IO).launch {
            try {
                // check
                if(autoUpdateStep == 0 || autoUpdateStep == 1) {
                    autoUpdateText = "checking...."
                    autoUpdateSubText = ""
                    delay(1000)

                    // Cleared first, so a check that finds nothing leaves download disabled and
                    // stops a step-0 run at the file-name test.
                    remoteFileName = ""
                    UpdateManager.check(
                        hostName, ftpPort, remoteDir, prefix, ".apk"
                    ).collect { result ->
                        when (result) {
                            is UpdateManager.CheckResult.Found -> {
                                // The found version is compared with the installed VERSION_NAME.
                                // If it is greater, an update is reported; if it is equal or
                                // lower, the version is reported as current and the run ends just
                                // below.
                                autoUpdateSubText = "${if (result.version > BuildConfig.VERSION_NAME) "업데이트가 필요합니다." else "이미 최신 버전입니다."}  ${result.fileName} (ver. ${result.version})"
                                remoteFileName = result.fileName
                                // 최신버전이면 종료
                                if (result.version <= BuildConfig.VERSION_NAME) {
                                    // autoUpdateComplete cancels this coroutine. The cancel lands
                                    // at the next suspension point, at the latest the delay(500)
                                    // after collect. The outer catch takes its
                                    // CancellationException, so download and install are skipped.
                                    autoUpdateComplete()
                                }

                                // A check-only run ends here even when a newer version was found.
                                if (autoUpdateStep == 1) {
                                    autoUpdateComplete()
                                }
                            }
                            is UpdateManager.CheckResult.NotFound -> {
                                autoUpdateSubText = "not found"
                                autoUpdateCancel()
                            }
                            is UpdateManager.CheckResult.Fail -> {
                                autoUpdateSubText = "fail: ${result.errorMessage}"
                                autoUpdateCancel()
                            }
                        }
                    }

                    delay(500)
                }


                // download
                if(autoUpdateStep == 0 || autoUpdateStep == 2)
                {
                    autoUpdateText = "downloading...."
                    autoUpdateSubText = ""
                    delay(1000)

                    // 파일이름이 없으면 에러
                    if(!UpdateManager.isValidRemoteFileName(remoteFileName)){
                        // Reached when the check left no usable name, for instance when its flow
                        // emitted no result.
                        autoUpdateSubText = "파일 이름이 없습니다."
                        autoUpdateCancel()
                        return@launch
                    }

                    try {
                        // Unlike the check, the download is given httpPort. Each Downloading
                        // result overwrites the sub-text with its progress message.
                        UpdateManager.download(
                            hostName, httpPort, remoteDir, remoteFileName, apkFileName
                        ).collect { result ->
                            when (result) {
                                is UpdateManager.DownloadResult.Downloading -> {
                                    autoUpdateSubText = result.progressMessage
                                }
                                is UpdateManager.DownloadResult.Complete -> {
                                    autoUpdateSubText = "complete: $remoteFileName"
                                    if (autoUpdateStep == 2) {
                                        autoUpdateComplete()
                                    }
                                }
                                is UpdateManager.DownloadResult.Fail -> {
                                    autoUpdateSubText = result.errorMessage
                                    autoUpdateCancel()
                                }
                            }
                        }
                    } catch (e: Exception) {
                        // 업데이트 파일 다운로드 예외 처리
                        e.printStackTrace()

                        // 다운로드 중 실패하면 업데이트 파일 삭제
                        UpdateManager.deleteFile(apkFileName)
                        // File existence has no setter to trigger a refresh, so the view is
                        // refreshed by hand after the delete. That lets isInstall turn false.
                        updateAdminTabView()

                        // A failed download ends the update instead of going on to install. A cancel
                        // has already ended it and keeps its text.
                        if (e !is CancellationException) autoUpdateSubText = "fail: ${e.message}"
                        autoUpdateCancel()
                        return@launch
                    }


                    delay(500)
                }


                // install
                if(autoUpdateStep == 0 || autoUpdateStep == 3)
                {
                    autoUpdateText = "installing...."
                    autoUpdateSubText = apkFileName
                    delay(1000)

                    // This guards a step-3 run, and a step-0 run whose download left no file
                    // behind.
                    if(!UpdateManager.isFileExists(apkFileName))
                    {
                        autoUpdateSubText = "파일이 없습니다."
                        autoUpdateCancel()
                        return@launch
                    }

                    UpdateManager.install(apkFileName)
                    // Only a step-3 run ends here. A step-0 run goes on to the final completion
                    // below.
                    if(autoUpdateStep == 3) {
                        autoUpdateComplete()
                    }

                    delay(500)
                }


                // all complete
                if(autoUpdateStep == 0) {
                    autoUpdateComplete()
                }
            } catch (e: Exception) {
                // Cancellation from complete or cancel also lands here and is only printed.
                // Whichever function cancelled has already cleared the run state.
                e.printStackTrace()
            }
        }


    }

    /**
     * Unlike autoUpdateCancel, this clears isAutoUpdate even when no job is held.
     */
    private fun autoUpdateComplete(){
        job?.cancel()
        job = null
        isAutoUpdate = false
    }

    /**
     * This does nothing when job is already null. A second cancel, or a cancel after completion,
     * therefore leaves isAutoUpdate alone.
     */
    private fun autoUpdateCancel(){
        job?.let {
            it.cancel()
            job = null
            isAutoUpdate = false
        }
    }

    private fun onCancelAutoUpdate() {
        autoUpdateCancel()
        // Set after cancelling so that it replaces the stage title, while the sub-text keeps the
        // last message.
        this.autoUpdateText = "취소됨"
    }
}

/**
 * Draws one AppUpdate snapshot: the current version, the five buttons, the running step label and
 * the two status lines. It keeps no state of its own.
 */
@Composable
fun AppUpdateAdminTabScreen(adminTabView: AdminTabView.AppUpdate) {
    // Labels indexed by autoUpdateStep: 0 runs all three steps, 1..3 run one step each.
    val stepName = arrayOf("자동 업데이트", "확인", "다운로드", "설치")
    LazyColumn(
        contentPadding = PaddingValues(horizontal = 30.dp, vertical = 10.dp)
    ) {
        item {
            AdminText("현재 버전: ${adminTabView.version}")
        }
        item {
            // While an update runs only cancel is enabled; download and install also wait for a
            // found file name and a downloaded file.
            LazyRow(
                verticalAlignment = Alignment.CenterVertically
            ) {
                item {
                    Button(onClick = { adminTabView.onAutoUpdate() }, enabled = !adminTabView.isAutoUpdate) {
                        AdminText(stepName[0])
                    }
                    Button(onClick = { adminTabView.onCancelAutoUpdate() }, enabled = adminTabView.isAutoUpdate) {
                        AdminText("취소")
                    }
                    Button(onClick = { adminTabView.onCheck() }, enabled = !adminTabView.isAutoUpdate) {
                        AdminText(stepName[1])
                    }
                    Button(onClick = { adminTabView.onDownload() }, enabled = !adminTabView.isAutoUpdate && adminTabView.isDownload) {
                        AdminText(stepName[2])
                    }
                    Button(onClick = { adminTabView.onInstall() }, enabled = !adminTabView.isAutoUpdate && adminTabView.isInstall) {
                        AdminText(stepName[3])
                    }
                }
            }
        }
        // The progress line appears only while a run is active. With step 0 it reads as the full
        // auto update rather than the current stage.
        if (adminTabView.isAutoUpdate) {
            item {
                AdminText("${stepName[adminTabView.autoUpdateStep]} 진행 중")
            }
        }
        item {
            AdminText(adminTabView.autoUpdateText)
        }
        item {
            AdminText(adminTabView.autoUpdateSubText)
        }
    }
}

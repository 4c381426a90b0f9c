/*
 * Main activity that forces landscape, asks for camera and storage permissions, starts the shared
 * task once and shows the Compose UI. onCreate initializes the profile and update managers before
 * launching PrcTask in the lifecycle scope. onPause and onResume tell TaskManager whether the
 * activity is paused.
 */
package com.alrolor.prc2

import android.content.pm.ActivityInfo
import android.content.pm.PackageManager
import android.os.Bundle
import android.util.Log
import android.widget.Toast
import androidx.activity.ComponentActivity
import androidx.activity.compose.setContent
import androidx.core.app.ActivityCompat
import androidx.core.content.ContextCompat
import androidx.lifecycle.lifecycleScope
import com.alrolor.prc2.data.ProfileManager
import com.alrolor.prc2.data.ResourceUpdateManager
import com.alrolor.prc2.data.UpdateManager
import com.alrolor.prc2.data.task.PrcTask
import com.alrolor.prc2.data.task.TaskManager
import com.alrolor.prc2.view.devel.DevelManager
import kotlinx.coroutines.CoroutineName
import kotlinx.coroutines.launch

class MainActivity : ComponentActivity() {
    /** 런타임 권한 요청 */
    private val requiredPermissions = arrayOf(
        android.Manifest.permission.CAMERA,
        android.Manifest.permission.READ_EXTERNAL_STORAGE,
        android.Manifest.permission.WRITE_EXTERNAL_STORAGE,
    )

    companion object {
        // Matched in onRequestPermissionsResult so that replies to other requests are ignored.
        private const val REQUEST_CODE_PERMISSIONS = 10
    }

    /** 권한 확인 함수
     */
    private fun isAllPermissionsGranted() = requiredPermissions.all {
        ContextCompat.checkSelfPermission(baseContext, it) == PackageManager.PERMISSION_GRANTED
    }

    /** 권한 요청 수락 결과 확인 후 처리
     */
    @Deprecated("Deprecated in Java")
    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<String>, grantResults: IntArray) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)

        if(requestCode == REQUEST_CODE_PERMISSIONS) {
            if(grantResults.isNotEmpty()) {
                // Rechecks every required permission instead of reading grantResults; any one
                // missing closes the activity with a message.
                if(isAllPermissionsGranted() == false) {
                    Toast.makeText(this, "앱 실행에 필요한 필요 권한을 획득하지 못 했습니다.", Toast.LENGTH_LONG).show()
                    finish()
                }
            }
        }
    }

    override fun onPause() {
        super.onPause()

        // Sets the Activity pause reason, which onResume clears by passing false.
        TaskManager.pause(TaskManager.Pause.Activity, true)
        DevelManager.generalDevelTab.log("MainActivity::onPause()")
    }

    override fun onResume() {
        super.onResume()

        TaskManager.pause(TaskManager.Pause.Activity, false)
        DevelManager.generalDevelTab.log("MainActivity::onResume()")
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE

        Log.d(MainActivity::class.java.simpleName, "======================")

        DevelManager.generalDevelTab.log("MainActivity::onCreate()")

        // Overwrites the width and height in the DisplayMetrics returned here with 1920 by 1080.
        resources.displayMetrics.widthPixels = 1920
        resources.displayMetrics.heightPixels = 1080

        // 런타임 권한 요청
        if(isAllPermissionsGranted() == false) {
            // The request does not block; onCreate goes on initializing without waiting for the
            // answer.
            ActivityCompat.requestPermissions(this, requiredPermissions, REQUEST_CODE_PERMISSIONS)
        }

        ProfileManager.init(
            this,
            resources.getString(R.string.app_name),
        )

        // init update manager
        UpdateManager.init(this)
        ResourceUpdateManager.init(this)

        // Starts the task only when no task scope is registered, so a recreated activity does not
        // launch a second PrcTask.
        if(TaskManager.getTaskCoroutineScope() == null) {
            lifecycleScope.launch(CoroutineName("task")) {
                // Registers this coroutine's scope, the value the null check above tests, before
                // run() begins.
                TaskManager.setTaskCoroutineScope(this)

                PrcTask(this@MainActivity).run()
            }
        }

        // 메인 함수 실행
        setContent { MainActivityContent() }
    }
}

package com.alrolor.prc2.data

import android.annotation.SuppressLint
import android.content.Context

/**
 * Settings of the resource update: the site whose folder is downloaded, and the update server.
 */
@SuppressLint("StaticFieldLeak")
object ResourceUpdateManager {
    private const val CLASS_NAME = "ResourceUpdateManager::"
    private const val SITE_NAME_KEY = CLASS_NAME + "siteName"
    private const val SITE_PW_KEY = CLASS_NAME + "sitePw"
    private const val HOST_NAME_KEY = CLASS_NAME + "hostName"
    private const val FTP_PORT_KEY = CLASS_NAME + "ftpPort"
    private const val HTTP_PORT_KEY = CLASS_NAME + "httpPort"

    var siteName = ProfileManager.getPutString(SITE_NAME_KEY, "")
        set(value) { ProfileManager.putString(SITE_NAME_KEY, value); field = value }
    var sitePw = ProfileManager.getPutString(SITE_PW_KEY, "")
        set(value) { ProfileManager.putString(SITE_PW_KEY, value); field = value }

    /**
     * The resource server's host and ports, persisted so a run can point them at another machine.
     */
    var hostName = ProfileManager.getPutString(HOST_NAME_KEY, "download.vendor.example")
        set(value) { ProfileManager.putString(HOST_NAME_KEY, value); field = value }
    var ftpPort = ProfileManager.getPutInt(FTP_PORT_KEY, 21)
        set(value) { ProfileManager.putInt(FTP_PORT_KEY, value); field = value }
    var httpPort = ProfileManager.getPutInt(HTTP_PORT_KEY, 8088)
        set(value) { ProfileManager.putInt(HTTP_PORT_KEY, value); field = value }

    lateinit var context: Context

    fun init(context: Context) {
        this.context = context.applicationContext
    }
}

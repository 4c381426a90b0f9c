/*
 * Keeps the update server settings in ProfileManager and runs the self-update in steps a caller
 * takes in order. init stores the application context, check lists the remote folder and picks the
 * newest matching name, download streams that file into filesDir, and install hands it to the
 * package installer through a FileProvider URI. Every file name is resolved by localFile against
 * context.filesDir, so init must run before any file method. httpDownload, shared with
 * FileDownloader, does the streaming and throttles the progress calls.
 */
package com.alrolor.prc2.data

import android.annotation.SuppressLint
import android.content.Context
import android.content.Intent
import androidx.core.content.FileProvider
import com.alrolor.prc.data.DirDownloader
import java.io.File
import java.io.IOException
import java.net.HttpURLConnection
import java.net.URL
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.flow
import kotlinx.coroutines.flow.flowOn
import kotlinx.coroutines.flow.map

/**
 * App self-update: finds the newest "<prefix><version><suffix>" on the FTP server, downloads it
 * over HTTP into the app's files folder, and hands it to the package installer.
 */
@SuppressLint("StaticFieldLeak")
object UpdateManager {
    /**
     * The prefix keeps these keys apart from ResourceUpdateManager's, which use the same suffixes.
     */
    private const val CLASS_NAME = "UpdateManager::"
    private const val HOST_NAME_KEY = CLASS_NAME + "hostName"
    private const val FTP_PORT_KEY = CLASS_NAME + "ftpPort"
    private const val HTTP_PORT_KEY = CLASS_NAME + "httpPort"

    /**
     * The update server's host and ports, persisted so a run can point them at another machine.
     */
    var hostName = ProfileManager.getPutString(HOST_NAME_KEY, "download.example")
        set(value) { ProfileManager.putString(HOST_NAME_KEY, value); field = value }
    /**
     * These values are read once, when the object is first touched; if ProfileManager is not yet
     * initialized, the defaults are used and nothing is stored.
     */
    var ftpPort = ProfileManager.getPutInt(FTP_PORT_KEY, 21)
        set(value) { ProfileManager.putInt(FTP_PORT_KEY, value); field = value }
    var httpPort = ProfileManager.getPutInt(HTTP_PORT_KEY, 8088)
        set(value) { ProfileManager.putInt(HTTP_PORT_KEY, value); field = value }

    /**
     * Holds the application context from init, so the object keeps no activity alive; reading it
     * before init throws UninitializedPropertyAccessException.
     */
    lateinit var context: Context

    fun init(context: Context) {
        this.context = context.applicationContext
    }

    private fun localFile(fileName: String) = File(context.filesDir, fileName)

    fun isValidRemoteFileName(name: String) = name.isNotEmpty()

    fun isFileExists(fileName: String) = localFile(fileName).exists()

    /**
     * The result of File.delete is ignored, so deleting an absent file does nothing.
     */
    fun deleteFile(fileName: String) {
        localFile(fileName).delete()
    }

    /**
     * Found carries the full remote name and the version text between prefix and suffix; NotFound
     * means the listing worked but no name matched.
     */
    sealed class CheckResult {
        class Found(val fileName: String, val version: String) : CheckResult()
        data object NotFound : CheckResult()
        class Fail(val errorMessage: String) : CheckResult()
    }

    /**
     * Versions are compared as strings, so they must be zero-padded, e.g. "0.09.011".
     */
    fun check(host: String, port: Int, remoteDir: String, prefix: String, suffix: String): Flow<CheckResult> =
        DirDownloader().download(host, port, remoteDir, false).map { result ->
            when (result) {
                is DirDownloader.Result.Success -> result.dirFtpFileArr
                    .map { it.ftpFile.name }
                    .filter { it.startsWith(prefix) && it.endsWith(suffix) }
                    .map { CheckResult.Found(it, it.removePrefix(prefix).removeSuffix(suffix)) }
                    .maxByOrNull { it.version } ?: CheckResult.NotFound
                is DirDownloader.Result.Fail -> CheckResult.Fail(result.message)
            }
        }

    sealed class DownloadResult {
        class Downloading(val progressMessage: String) : DownloadResult()
        data object Complete : DownloadResult()
        class Fail(val errorMessage: String) : DownloadResult()
    }

    /**
     * GETs http://host:port/remoteDir/remoteFileName into the local file localFileName.
     */
    fun download(host: String, port: Int, remoteDir: String, remoteFileName: String, localFileName: String): Flow<DownloadResult> = flow {
        val file = localFile(localFileName)
        // error is null on success and the exception text otherwise; the partial file is deleted
        // so isFileExists does not report a broken download as present.
        val error = try {
            httpDownload(URL("http://$host:$port/$remoteDir/$remoteFileName"), file) { read, total ->
                emit(DownloadResult.Downloading("$read / $total bytes"))
            }
            null
        } catch (e: IOException) {
            file.delete()
            e.toString()
        }
        // Exactly one terminal event follows the progress events.
        emit(if (error == null) DownloadResult.Complete else DownloadResult.Fail(error))
    }.flowOn(Dispatchers.IO)

    fun install(fileName: String) {
        // The authority must match the app's declared FileProvider, or getUriForFile throws
        // IllegalArgumentException.
        val uri = FileProvider.getUriForFile(context, "com.alrolor.prc2.fileprovider", localFile(fileName))
        context.startActivity(Intent(Intent.ACTION_VIEW).apply {
            setDataAndType(uri, "application/vnd.android.package-archive")
            // NEW_TASK is needed because context is the application context, not an activity; the
            // read grant lets the installer open the content URI.
            addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION or Intent.FLAG_ACTIVITY_NEW_TASK)
        })
    }
}

/**
 * Writes the body of url to file, calling onProgress(read, total) about every percent (total is -1
 * when the server does not tell the length). Throws IOException on a failed request.
 */
internal suspend fun httpDownload(url: URL, file: File, onProgress: suspend (Long, Long) -> Unit) {
    val connection = url.openConnection() as HttpURLConnection
    try {
        // -1 when the server sends no length, which switches the progress step to whole MiB.
        val total = connection.contentLengthLong
        file.parentFile?.mkdirs()
        connection.inputStream.use { input ->
            file.outputStream().use { output ->
                val buffer = ByteArray(64 * 1024)
                var read = 0L
                // Starts at -1 so the first chunk always reports, even at step 0.
                var reported = -1L
                while (true) {
                    val n = input.read(buffer)
                    if (n < 0) break
                    output.write(buffer, 0, n)
                    read += n
                    // Example: total 1,000,000 and read 655,360 give step 65; onProgress fires
                    // only when the step changes, so a known length yields at most about 101
                    // calls.
                    val step = if (total > 0) read * 100 / total else read / (1024 * 1024)
                    if (step != reported) {
                        reported = step
                        onProgress(read, total)
                    }
                }
            }
        }
    } finally {
        // Also runs when a read throws or the coroutine is cancelled, so the connection is
        // released before the exception reaches the caller.
        connection.disconnect()
    }
}

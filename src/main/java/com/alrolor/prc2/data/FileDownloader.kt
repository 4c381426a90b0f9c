/*
 * Turns a batch download into a cold flow of progress events. It emits Begin with the file count,
 * then for each file Begin, any number of Downloading, and Success or Fail, and last Complete or
 * Fail with the failure count. Files go through httpDownload strictly in array order, so an
 * IOException on one file is recorded and the loop moves on to the next. The flow's upstream runs
 * on the IO dispatcher.
 */
package com.alrolor.prc2.data

import java.io.File
import java.io.IOException
import java.net.URL
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.flow
import kotlinx.coroutines.flow.flowOn

/**
 * Downloads several files over HTTP, one after another. Each relative path "/dir/name" is fetched
 * from host:port/remoteDir/dir/name and written to localDir/dir/name.
 */
class FileDownloader {
    sealed class Result {
        class Begin(val count: Int) : Result()
        class DownloadFile(val subResult: SubResult) : Result() {
            /**
             * index is the file's zero-based position in fileDirArr, so a collector can match
             * events to files even when two paths are equal.
             */
            sealed class SubResult(val index: Int, val localPath: String)
            class Begin(index: Int, localPath: String) : SubResult(index, localPath)
            class Downloading(index: Int, localPath: String, val readSize: Long, val totalSize: Long) : SubResult(index, localPath)
            class Success(index: Int, localPath: String) : SubResult(index, localPath)
            class Fail(index: Int, localPath: String, val message: String) : SubResult(index, localPath)
        }
        data object Complete : Result()
        /**
         * At least one file failed; the others were still downloaded.
         */
        class Fail(val failCount: Int) : Result()
    }

    fun downloads(host: String, port: Int, remoteDir: String, fileDirArr: Array<String>, localDir: String): Flow<Result> = flow {
        emit(Result.Begin(fileDirArr.size))
        var failCount = 0
        fileDirArr.forEachIndexed { index, fileDir ->
            val localPath = "$localDir$fileDir"
            emit(Result.DownloadFile(Result.DownloadFile.Begin(index, localPath)))
            // Only IOException is caught; error stays null on success and holds the exception text
            // otherwise, and that choice picks the event below.
            val error = try {
                httpDownload(URL("$host:$port/$remoteDir$fileDir"), File(localPath)) { read, total ->
                    emit(Result.DownloadFile(Result.DownloadFile.Downloading(index, localPath, read, total)))
                }
                null
            } catch (e: IOException) {
                e.toString()
            }
            if (error == null) {
                emit(Result.DownloadFile(Result.DownloadFile.Success(index, localPath)))
            } else {
                failCount++
                emit(Result.DownloadFile(Result.DownloadFile.Fail(index, localPath, error)))
            }
        }
        // Example: three files with one failure end with Fail(1), not Complete; an empty array
        // emits Begin(0) and then Complete.
        emit(if (failCount == 0) Result.Complete else Result.Fail(failCount))
    }.flowOn(Dispatchers.IO)
}

/*
 * Lists a remote FTP directory, optionally recursively, and reports its entries and their summed
 * file size; no file contents are transferred. download connects, logs in and moves to the start
 * directory. downloadListFile then walks the listing by moving the client's working directory down
 * and back up, so that working directory is the state the two methods share. Each collection emits
 * one Result on the IO dispatcher.
 */
package com.alrolor.prc.data

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.flow
import kotlinx.coroutines.flow.flowOn

import org.apache.commons.net.ftp.FTPClient
import org.apache.commons.net.ftp.FTPFile
import org.apache.commons.net.ftp.FTPReply

class DirDownloader {
    data class DirFtpFile(val dir: String, val ftpFile: FTPFile)

    /**
     * Returns the byte total of the files counted. dir is the path relative to the start
     * directory, so an entry two levels down is recorded with "/a/b".
     */
    private fun downloadListFile(ftpClient: FTPClient, dir: String, dirFtpFileList: MutableList<DirFtpFile>, isRecursive: Boolean) : Long {
        var total: Long = 0

        val ftpFileList = ftpClient.listFiles()
        for(ftpFile in ftpFileList) {
            if(ftpFile.isDirectory) {
                if(isRecursive) {
                    // A subdirectory that cannot be entered is skipped entirely: it is neither
                    // listed nor counted.
                    val isChange = ftpClient.changeWorkingDirectory(ftpFile.name)
                    if(isChange) {
                        total += downloadListFile(ftpClient, "${dir}/${ftpFile.name}", dirFtpFileList, true)
                        // Going back to the parent restores the working directory that the next
                        // sibling's name is relative to.
                        ftpClient.changeToParentDirectory()
                    }
                }
                else {
                    // Without recursion a directory is listed but adds nothing to the total.
                    dirFtpFileList.add(DirFtpFile(dir, ftpFile))
                }
            }
            else if(ftpFile.isFile) {
                // Entries that are neither directories nor files are not collected.
                dirFtpFileList.add(DirFtpFile(dir, ftpFile))
                total += ftpFile.size
            }
        }

        return total
    }

    sealed class Result {
        class Success(val totalSize: Long, val dirFtpFileArr: Array<DirFtpFile>) : Result()
        class Fail(val message: String) : Result()
    }

    fun download(
        hostName: String,
        port: Int,
        remoteDir: String,
        isRecursive: Boolean
    ): Flow<Result> = flow {
        val ftpClient = FTPClient()

        // The result is emitted after try, so an exception thrown by the collector is not caught
        // here.
        val result = try {
            ftpClient.connect(hostName, port)
            val replyCode = ftpClient.replyCode
            if(FTPReply.isPositiveCompletion(replyCode)) {
                val ret = ftpClient.login("download", "<FTP_PASSWORD>")
                if(ret) {
                    // Passive mode is set only after a successful login and before any listing is
                    // requested.
                    ftpClient.enterLocalPassiveMode()
                    if(!ftpClient.changeWorkingDirectory(remoteDir)) {
                        throw RuntimeException("changeWorkingDirectory() error")
                    }

                    val dirFtpFileList = mutableListOf<DirFtpFile>()
                    val total = downloadListFile(ftpClient, "", dirFtpFileList, isRecursive)
                    Result.Success(total, dirFtpFileList.toTypedArray())
                }
                else {
                    throw RuntimeException("login() error")
                }
            }
            else {
                throw RuntimeException("isPositiveCompletion() error")
            }

        }
        catch(e: Exception) {
            // Any failure, whether from connecting, logging in or listing, becomes a Fail carrying
            // the exception's message, or its text if it has no message.
            Result.Fail(e.message ?: e.toString())
        }
        finally {
            ftpClient.disconnect()
        }
        emit(result)
    } .flowOn(Dispatchers.IO)
}

/*
 * Appends timestamped action and value entries to a text file in the app's external "musicLog"
 * folder, and deletes that file or a whole folder tree. writeLog does its disk work in a
 * fire-and-forget coroutine on the IO dispatcher and serializes the append by locking on the
 * object, while the delete functions run on the caller's thread. deleteLogFile and delFile fall
 * back to the default folder or file when given an empty path.
 */
package com.prirofen.asleep.view.music.util

import com.prirofen.asleep.ASleepApplication
import java.io.File
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch

/**
 * 音乐日志文件记录
 */
object MusicLogFile {

    fun writeLog(action: String, value: String) {
        // GlobalScope ties the write to no lifecycle, so the caller can neither wait for nor
        // cancel it.
        GlobalScope.launch(Dispatchers.IO) {
            // Without external storage there is nowhere to write, so the entry is dropped.
            val path = (ASleepApplication.aSleepApplication.getExternalFilesDir("musicLog") ?: return@launch).path + File.separator + "sleep_music_log.txt"
            val file = File(path)
            if (!file.exists()) {
                file.createNewFile()
            }
            val stringBuilder = StringBuilder()
            val formatDate = DateTimeUtil.getCurrentDateTime()
            // Locking on the object keeps concurrent entries from interleaving, but the timestamp
            // is read before the lock, so entries may land out of time order.
            synchronized(MusicLogFile) {
                stringBuilder.apply {
                            // Each entry is a "date,action" line followed by a value line, each
                            // preceded by a newline and indentation.
                            append("\n                ")
                            append(formatDate)
                            append(",")
                            append(action)
                            append("\n                ")
                            append(value)
                            append("\n                ")
                        }
                file.appendText(stringBuilder.toString())
            }

        }
    }

    fun deleteLogFile(path: String) {
        var appFilePath  = ASleepApplication.aSleepApplication.getExternalFilesDir("musicLog")!!.path
        // An empty path selects the whole musicLog folder; any other path is used as given.
        appFilePath = if (path == "") appFilePath else  path
        delDir(appFilePath)
    }

    fun delFile(filepath: String): Boolean {
        val appFilePath  = ASleepApplication.aSleepApplication.getExternalFilesDir("musicLog")!!.path + File.separator + "sleep_music_log.txt"
        var filePath = if (filepath == "") appFilePath else filepath
        var removeSuccess = false
        val delFile = File(filePath)
        if (delFile.exists()) {
            // The result stays false when the file is absent or when delete fails.
            removeSuccess = delFile.delete()
        }
        return removeSuccess

    }

    fun delDir(dirpath: String) {
        deleteDirWithFile(File(dirpath))
    }

    fun deleteDirWithFile(dir: File?) {
        // This returns without deleting anything when the target is missing or is a plain file.
        if (checkFile(dir!!)) return
        for (file in dir.listFiles()) {
            if (file.isFile) {
                file.delete()
            } else if (file.isDirectory) {
                // Subfolders are emptied first because File.delete removes only empty directories.
                deleteDirWithFile(file)
            }
        }
        dir.delete()
    }

    /**
     * 检查文件是否存在或是否为文件夹
     */
    private fun checkFile(file: File?): Boolean {
        return (file == null || !file.exists() // 判断文件是否存在
                || !file.isDirectory) // 判断是否是一个文件夹
    }
}

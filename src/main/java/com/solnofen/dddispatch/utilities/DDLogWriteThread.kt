/*
 * Appends one line, a timestamp followed by the data map as JSON, to a named file in the log
 * directory; performRun hands the task to a pool where it runs at background priority. Before
 * writing, run clears the directory through DDUtility when its files exceed 50 MB. It also moves
 * the target file to an "archived_" copy when the file exceeds DDConstants.MAX_FILE_SIZE MB, so at
 * most one archive per name remains. Any exception is printed and the line is dropped.
 */
package com.solnofen.dddispatch.utilities

import android.content.Context
import android.os.Process
import com.google.gson.Gson
import java.io.File
import java.io.FileOutputStream
import java.io.OutputStreamWriter
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

class DDLogWriteThread(
    private val data: Map<String, String>,
    private val context: Context,
    private val fileName: String
): Runnable {


    fun performRun() {
        DDLogWriteThreadPoolExecutor.instance.addTask(runnable = this)
    }

    override fun run() {
        Process.setThreadPriority(Process.THREAD_PRIORITY_BACKGROUND)
        val gson = Gson()
        try {
            val logDirectory = DDUtility.getLogDirectory()
            // fileName is joined to the directory string with no separator, so getLogDirectory's
            // result must end with one.
            val logFile = File(logDirectory + fileName)
            val directory = File(logDirectory)
            if (!directory.exists()) {
                directory.mkdirs()
            }
            // perform cleanup
            val directorySize: Long = (directory.listFiles()?.sumOf { it.length() } ?: 0L) / (1024 * 1024) // In MB
            if (directorySize > 50) { // Setting to 50 MB
                DDUtility.deleteAndCreateDirectory(logDirectory)
            }

            val sdf = SimpleDateFormat("MMM/dd/yyyy, hh:mm aa", Locale.US)
            val currentDateTime: String = sdf.format(Date())

            // Fixing file size
            if (!logFile.exists()) {
                logFile.createNewFile() //create a file with given name
            }
            val logFileLength: Long = (logFile.length().div(1024).div(1024)) // In MB
            if (logFileLength > DDConstants.MAX_FILE_SIZE) {
                for (file in directory.listFiles()) {
                    if (file != null) {
                        if (file.name.contains("archived_" + logFile.name)) {
                            file.delete()
                        }
                    }
                }
                val copyLogFile = File(logDirectory + "archived_" + logFile.name)
                // logFile still names the original path after the rename, so the write below goes
                // to the new empty file.
                if (logFile.renameTo(copyLogFile)) {
                    val newLogFile = File(logDirectory + fileName)
                    newLogFile.createNewFile()
                }
            }

            val fos = FileOutputStream(logFile, true)
            val outStr: String = currentDateTime + "--->" + gson.toJson(data) + "\n"
            val outputStreamWriter = OutputStreamWriter(fos)
            outputStreamWriter.append(outStr)
            outputStreamWriter.close()
            fos.close()
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }
}

/*
 * Writes the given files into one zip as flat entries named by file name alone, so two files with
 * the same name make ZipOutputStream throw.
 */
package com.solnofen.dddispatch.utilities

import java.io.File
import java.util.zip.ZipEntry
import java.util.zip.ZipOutputStream

fun zip(zipFile: File, files: List<File>) =
    ZipOutputStream(zipFile.outputStream().buffered()).use {
        it.zip(files)
    }

private fun ZipOutputStream.zip(files: List<File>) {
    files.forEach { file ->
        putNextEntry(ZipEntry(file.name))
        file.inputStream().buffered().use {
            it.copyTo(this)
        }
    }
}

/*
 * Downloads a versioned zip into a local dir and extracts it there as fileName_version.bin and
 * fileName_version.png. The composite owns a single DownloadClientTask, which receives a factory
 * for the inner ZipLoadTask. Through FileDownloadTask's hooks, that task reports whether the files
 * are already present, unzips after the download, and ends with done() or errorFinish(). After a
 * good unzip the zip is deleted and files of other versions of the same fileName are purged.
 */
package sprite.tree.download

import java.io.BufferedInputStream
import java.io.File
import java.io.FileInputStream
import java.io.FileNotFoundException
import java.io.FileOutputStream
import java.io.IOException
import java.net.URISyntaxException
import java.util.zip.ZipEntry
import java.util.zip.ZipInputStream

import rs.lib.mp.Logger as AppLog
import app.core.net.DownloadClientTask
import app.core.net.FileDownloadTask
import rs.lib.mp.Logger as MpLogger
import rs.lib.mp.RsError
import rs.lib.mp.locale.Translator
import rs.lib.mp.task.CompositeTask

/**
 * fileName and version fix the output names and the purge rule, while url and localDir go to the
 * download client.
 */
class SpriteTreeFileDownloadTask(private val fileName: String, private val version: Int, url: String, localDir: File) : CompositeTask() {

    /**
     * Created eagerly, so callers can set externalDir and retry on it before the task starts; the
     * lambda returns a new ZipLoadTask each time it is called.
     */
    val downloadTask: DownloadClientTask = DownloadClientTask(url, localDir) { createZipLoadTask() }

    private fun createZipLoadTask(): FileDownloadTask {
        return ZipLoadTask()
    }

    init {
        downloadTask.name = "SpriteTreeFileDownloadClientTask()"
        add(downloadTask)
    }

    private inner class ZipLoadTask : FileDownloadTask() {

        /**
         * Checks whether the bin and png files are present in the local dir or in the external dir.
         */
        override fun areFilesReady(): Boolean {
            // For example, fileName "forest" with version 3 gives "forest_3.bin" and
            // "forest_3.png".
            val baseFileName = fileName + "_" + version
            val binFileName = baseFileName + ".bin"
            val pngFileName = baseFileName + ".png"
            var binExists = false
            var pngExists = false
            var binFile = File(dir, binFileName)
            var pngFile = File(dir, pngFileName)
            binExists = binFile.exists()
            pngExists = pngFile.exists()
            if (binExists && pngExists) {
                return true
            }

            // check the external dir
            if (getExternalDir() != null) {
                binFile = File(getExternalDir(), binFileName)
                pngFile = File(getExternalDir(), pngFileName)
            }
            var result = binFile.exists() && pngFile.exists()
            return result
        }

        /**
         * After zip file is downloaded, unzip it, then finishTask()
         */
        override fun onDownloadFinished() {
            AppLog.info("SpriteTreeFileDownloadClientTask.onDownloadTaskFinish(), zipUrl: " + getDownloadedFile())
            unzipFiles(getDownloadedFile())
        }

        private var unzipStarted = false

        override fun onDownloadDone(isSuccess: Boolean) {
            if (unzipStarted) {
                unzipStarted = false
            }
            finishDownload(isSuccess)
        }

        // Remove old version files
        private fun purgeOldVersions() {
            // listFiles gives null when dir is not a readable directory, and in that case nothing
            // is purged.
            val files = dir.listFiles()
            if (files == null) return
            for (file in files) {
                val name = file.name
                AppLog.info("file: " + file.name)
                // if the name starts with the file name
                if (name.indexOf(fileName) == 0) {
                    val index = name.substring(fileName.length + 1)
                    // extract version index
                    val dotIndex = index.lastIndexOf(".")
                    if (dotIndex == -1) {
                        AppLog.warn("Dot missing, name=$name")
                        continue
                    }
                    val versionIndexString = index.substring(0, dotIndex)
                    // get versionIndex
                    try {
                        // if different, delete
                        val versionIndex = Integer.parseInt(versionIndexString)
                        if (this@SpriteTreeFileDownloadTask.version != versionIndex) {
                            AppLog.info("old version file detected, name=" + name + ", purging...")
                            file.delete()
                        }
                    } catch (e: NumberFormatException) {
                        AppLog.warn("Unexpected versionIndex, name=$name, versionIndexString=$versionIndexString")
                    }

                }
            }
        }

        /**
         * Report an error.
         * Delete the zip file and the unzipped files.
         * Call errorFinish()
         */
        private fun reportError(title: String, msg: String) {
            // Deletes the downloaded zip and any bin or png already written for this version, so
            // that a later attempt does not hit "file already exists". The downloaded file must
            // not be null here.
            AppLog.error("SpriteTreeServerLoadTask.unzipFiles(), $title", "zipUrl=" + getDownloadedFile() + ", " + msg)
            unzipStarted = true
            // delete the zip file
            try {
                val zipFile = getDownloadedFile()
                if (zipFile == null) throw IllegalStateException("Required value was null.")
                zipFile.delete()
                // delete files
                var file = File(dir, fileName + "_" + version + ".bin")
                if (file.exists()) file.delete()
                file = File(dir, fileName + "_" + version + ".png")
                if (file.exists()) file.delete()
            } catch (e: URISyntaxException) {
                errorFinish(RsError("error", Translator.translate("Landscape load error") + " 2"))
                e.printStackTrace()
            }

            errorFinish(RsError("error", Translator.translate("Landscape load error")))
        }

        /**
         * If unsuccessful:
         * Report error.
         * Call errorFinish()
         *
         * If successful:
         * Call finishTask().
         */
        private fun unzipFiles(zipFile: File?) {
            // The download must have produced a file; null throws instead of reporting an error.
            if (zipFile == null) throw IllegalStateException("Required value was null.")
            val zis: ZipInputStream = try {
                ZipInputStream(BufferedInputStream(FileInputStream(zipFile)))
            } catch (e: FileNotFoundException) {
                reportError("FileNotFoundException", "zipFile=" + zipFile)
                return
            }

            var fileCount = 0
            var binExtracted = false
            var pngExtracted = false
            try {
                var ze: ZipEntry
                val buffer = ByteArray(BUFFER_SIZE)
                var count: Int
                while (true) {
                    // nextEntry returns null after the last entry, which ends the loop.
                    ze = zis.nextEntry ?: break
                    val inFileName = ze.name
                    val dot = inFileName.lastIndexOf(".")
                    if (dot == -1) {
                        reportError("File extension not found", "inFileName=" + inFileName)
                        return
                    }
                    // Takes the text after the last dot, so an entry "tree.atlas.png" gives "png".
                    val extension = inFileName.substring(dot + 1)
                    // an extension with a path separator would write outside the dir
                    if (extension.contains('/') || extension.contains('\\')) {
                        reportError("Invalid file extension", "inFileName=" + inFileName)
                        return
                    }

                    // png and bin may each appear only once; an entry with any other extension is
                    // still written, as fileName_version.<ext>.
                    if ("png" == extension) {
                        if (pngExtracted) {
                            reportError("png already seen", "")
                            return
                        }
                        pngExtracted = true
                    }

                    if ("bin" == extension) {
                        if (binExtracted) {
                            reportError("bin already seen", "")
                            return
                        }
                        binExtracted = true
                    }

                    val outFileName = fileName + "_" + version + "." + extension
                    val file = File(dir, outFileName)
                    // An existing output file is treated as an error and is not overwritten.
                    if (file.exists()) {
                        reportError("file already exists", "outFileName=" + outFileName)
                        return
                    }
                    AppLog.info("inFileName=" + inFileName + ", outFileName=" + outFileName)
                    val fout = FileOutputStream(file)
                    // FileOutputStream has already created the file, so it is closed and deleted
                    // before reportError() runs on a third entry.
                    fileCount++
                    if (fileCount > 2) {
                        fout.close()
                        file.delete()
                        reportError("too many files", "outFileName=" + outFileName)
                        return
                    }

                    try {
                        while (true) {
                            // read returns bytes of the current entry only, and -1 at the end of
                            // that entry.
                            count = zis.read(buffer)
                            if (count == -1) break
                            fout.write(buffer, 0, count)
                        }
                    } finally {
                        fout.close()
                    }

                }
            } catch (e: FileNotFoundException) {
                reportError("FileNotFoundException2", "zipFile=" + zipFile)
                return
            } catch (e: IOException) {
                reportError("ioException", """
     e...
     ${MpLogger.formatThrowable(e)}
     """.trimIndent())
                return
            } finally {
                // A failure while closing the stream is reported as an error too.
                try {
                    zis.close()
                } catch (e: IOException) {
                    reportError("zis.close()", """
     e...
     ${MpLogger.formatThrowable(e)}
     """.trimIndent())
                }
            }
            // An archive with no entries fails here.
            if (fileCount == 0) {
                reportError("No files found", "")
                return
            }
            // check that files are really there
            var file = File(dir, fileName + "_" + version + ".bin")
            if (!file.exists()) {
                reportError("binFile missing", "file=$file")
                return
            }
            file = File(dir, fileName + "_" + version + ".png")
            if (!file.exists()) {
                reportError("pngFile missing", "file=$file")
                return
            }
            // The zip is deleted only after both files are confirmed, then old versions are
            // purged, and only then is the task finished.
            zipFile.delete()
            purgeOldVersions()
            finishTask()
        }

        private fun finishTask() {
            // done!
            done()
        }
    }

    companion object {
        /**
         * 8192 bytes are copied per read.
         */
        private val BUFFER_SIZE = 1024 * 8
    }


}

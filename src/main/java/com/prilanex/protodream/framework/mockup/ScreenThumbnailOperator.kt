/*
 * Keeps one PNG thumbnail per screen on disk and exports them, running each file operation in an
 * AsyncTask so that callers hear back only through a listener on the main thread. Thumbnails live
 * in a directory the caller gives. Copy, delete and deleteAll name them "screen_<pid>_<sid>.png",
 * and save takes its name from a string resource. makeDefaultData writes a white "empty.png" into
 * that directory, and export falls back to it for screens that have no thumbnail, so it should run
 * first. Task arguments are passed as untyped Any varargs, so the order each companion function
 * passes must match the casts in its task's doInBackground.
 */
package com.prilanex.protodream.framework.mockup

import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.Rect
import android.os.AsyncTask
import android.os.Environment
import android.view.View

import com.prilanex.protodream.R
import com.prilanex.protodream.common.PistolLogger
import com.prilanex.protodream.common.model.ExportItem

import java.io.BufferedInputStream
import java.io.BufferedOutputStream
import java.io.File
import java.io.FileInputStream
import java.io.FileOutputStream
import java.lang.ref.WeakReference
import java.util.Locale
import java.util.zip.ZipEntry
import java.util.zip.ZipOutputStream

class ScreenThumbnailOperator {

    interface OnScreenThumbnailOpCompleteListener {
        fun onComplete()
    }

    interface OnScreenExportCompleteListener {
        /**
         * toZip is true when exportFilePath points at the zip file, and false when it points at
         * the folder of loose PNG files.
         */
        fun onComplete(toZip: Boolean, exportFilePath: String)
    }

    companion object {
        const val EMPTY_THUMBNAIL_FILE_NAME = "empty.png"
        const val EXPORT_DATA_FOLDER_NAME = "ProtoDream"

        /**
         * Computed once, when the companion object is first initialized, by joining the external
         * storage root and the folder name with "/".
         */
        val EXPORT_DATA_FOLDER_PATH = Environment.getExternalStorageDirectory().toString().plus("/").plus(
            EXPORT_DATA_FOLDER_NAME
        )

        fun delete(
            pid: Long,
            sid: Long,
            path: String,
            listener: OnScreenThumbnailOpCompleteListener? = null
        ) {
            // The order path, pid, sid must match the casts of params[0..2] in DeleteTask.
            DeleteTask(listener).execute(path, pid, sid)
        }

        fun save(
            containersParent: View,
            pid: Long,
            sid: Long,
            path: String,
            listener: OnScreenThumbnailOpCompleteListener? = null
        ) {
            SaveTask(containersParent, listener).execute(path, pid, sid)
        }

        fun copy(
            pid: Long,
            srcSid: Long,
            destSid: Long,
            path: String,
            listener: OnScreenThumbnailOpCompleteListener? = null
        ) {
            CopyTask(listener).execute(path, pid, srcSid, destSid)
        }

        fun deleteAll(pid: Long, path: String) {
            DeleteAllTask().execute(pid, path)
        }

        fun makeDefaultData(
            width: Int,
            height: Int,
            path: String,
            listener: OnScreenThumbnailOpCompleteListener
        ) {
            MakeDefaultDataTask(listener).execute(width, height, path)
        }

        fun exportScreens(
            exportItem: ExportItem,
            path: String,
            locale: Locale,
            toZip: Boolean,
            listener: OnScreenExportCompleteListener
        ) {
            ExportScreensTask(listener).execute(exportItem, path, locale, toZip)
        }

        /**
         * Copies every screen's thumbnail into a numbered file in a new folder under the export
         * root, optionally zips that folder, and reports (zipped, path) on the main thread.
         */
        private class ExportScreensTask(val listener: OnScreenExportCompleteListener)
            : AsyncTask<Any, Void, Pair<Boolean, String>>() {

            override fun onPostExecute(result: Pair<Boolean, String>) {
                super.onPostExecute(result)
                listener.onComplete(result.first, result.second)
            }

            override fun doInBackground(vararg params: Any?): Pair<Boolean, String> {
                val exportItem = params[0] as ExportItem
                val path = params[1] as String
                val locale = params[2] as Locale
                val toZip = params[3] as Boolean

                // Separators in the project or screen names are replaced, so each file stays in the
                // export folder.
                val folderName = exportItem.generateExportFileName(locale).replace(File.separatorChar, '_')
                val folder = File(EXPORT_DATA_FOLDER_PATH, folderName)
                // The mkdir result is ignored, so if the folder is already there from an earlier
                // export, its files stay and are reused.
                folder.mkdir()
                for ((index, screen) in exportItem.screenSummaryList.withIndex()) {
                    val screenFileName = "screen_"
                        .plus("${exportItem.pid}")
                        .plus("_")
                        .plus("${screen.sid}")
                        .plus(".png")
                    // A screen that was never saved has no thumbnail file, so the white
                    // placeholder from makeDefaultData is copied in its place.
                    var screenFile = File(path, screenFileName)
                    if (!screenFile.exists()) {
                        screenFile = File(path, EMPTY_THUMBNAIL_FILE_NAME)
                    }
                    // The padding width depends on the list size: with 12 screens the third is
                    // named "03_<name>.png", and with 100 screens it is "003_<name>.png". Numbers
                    // are 1-based and follow list order.
                    val screenNumFormat = if (exportItem.screenSummaryList.size >= 100) "%03d" else "%02d"
                    val newFileName = "${String.format(
                        screenNumFormat,
                        (index + 1)
                    )}_${screen.name.replace(File.separatorChar, '_')}.png"
                    val newFile = File(folder, newFileName)

                    // createNewFile returns false when a file with this name already exists, and
                    // then the copy is skipped and the older file is kept.
                    if (newFile.createNewFile()) {
                        val inStream = FileInputStream(screenFile).channel
                        val outStream = FileOutputStream(newFile).channel
                        inStream.transferTo(0, inStream.size(), outStream)

                        inStream.close()
                        outStream.close()
                    }
                }
                if (toZip) {
                    val targetFile = File(EXPORT_DATA_FOLDER_PATH, "$folderName.zip")
                    targetFile.createNewFile()
                    val fos = FileOutputStream(targetFile)
                    val bos = BufferedOutputStream(fos)
                    val zos = ZipOutputStream(bos)
                    val data = ByteArray(BUFFER_SIZE)
                    // This lists everything in the folder, not only the files copied above, so any
                    // files left from an earlier export with the same folder name are zipped too.
                    val targetList = File(EXPORT_DATA_FOLDER_PATH, folderName).list()
                    for (i in targetList.indices) {
                        val fis = FileInputStream("$EXPORT_DATA_FOLDER_PATH/$folderName/${targetList[i]}")
                        val bis = BufferedInputStream(fis, BUFFER_SIZE)
                        zos.putNextEntry(ZipEntry(targetList[i]))
                        // Each pass writes only the bytes actually read, and the loop stops when
                        // read returns -1 at the end of the stream.
                        do {
                            val read = bis.read(data, 0, BUFFER_SIZE)
                            if (read != -1) {
                                zos.write(data, 0, read)
                            }
                        } while (read != -1)
                        bis.close()
                    }
                    zos.close()
                    // Loose files are removed only after zos.close() has finished the archive. The
                    // folder is deleted on the last pass, once it is empty. If the list was empty
                    // the loop never runs, and the folder stays.
                    for (i in targetList.indices) {
                        File(folder.path, targetList[i]).delete()
                        if (i == targetList.lastIndex) {
                            folder.delete()
                        }
                    }
                    return Pair(true, targetFile.path)
                }
                return Pair(false, folder.path)
            }
        }

        private class MakeDefaultDataTask(val listener: OnScreenThumbnailOpCompleteListener)
            : AsyncTask<Any, Void, Void>() {

            /**
             * Makes sure the export root exists. The placeholder itself goes into the caller's
             * path, which may be a different directory.
             */
            override fun doInBackground(vararg params: Any?): Void? {
                val externalPath = Environment.getExternalStorageDirectory()
                val dir = File(externalPath, EXPORT_DATA_FOLDER_NAME)
                if (!dir.exists()) {
                    PistolLogger.LOGE("create data folder")
                    dir.mkdir()
                } else {
                    PistolLogger.LOGE("exist data folder")
                }

                val width = params[0] as Int
                val height = params[1] as Int
                val path = params[2] as String
                val file = File(path, EMPTY_THUMBNAIL_FILE_NAME)
                // The placeholder is only created once. An existing empty.png is kept even if
                // width and height now differ from the size it was drawn at.
                if (!file.exists()) {
                    // A width or height of zero or less makes createBitmap throw, so both must be
                    // positive.
                    val thumbnail = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888)
                    val canvas = Canvas(thumbnail)
                    val paint = Paint()
                    paint.style = Paint.Style.FILL
                    paint.color = Color.WHITE
                    paint.isAntiAlias = true

                    canvas.drawRect(0f, 0f, width.toFloat(), height.toFloat(), paint)

                    val out = FileOutputStream(file)
                    thumbnail.compress(Bitmap.CompressFormat.PNG, 100, out)
                    out.flush()
                    out.close()
                    // The bitmap is recycled only after compress has written it to the stream.
                    thumbnail.recycle()

                    PistolLogger.LOGE("create black thumbnail")

                } else {
                    PistolLogger.LOGE("exist black thumbnail")
                }
                return null
            }

            override fun onPostExecute(result: Void?) {
                super.onPostExecute(result)
                listener.onComplete()
            }
        }

        private class DeleteAllTask : AsyncTask<Any, Void, Void>() {

            override fun doInBackground(vararg params: Any?): Void? {
                // This task takes its arguments as pid, path, the reverse of the other tasks, to
                // match deleteAll.
                val path = params[1] as String
                val directory = File(path)
                if (directory.exists()) {
                    val fileList = directory.list { _, name ->
                        val prefix = "screen_${params[0] as Long}_"
                        name.startsWith(prefix)
                    }
                    for (fileName in fileList) {
                        val file = File(directory, fileName)
                        file.let { if (it.exists()) it.delete() }
                    }
                }
                return null
            }
        }

        private class CopyTask(private val listener: OnScreenThumbnailOpCompleteListener?)
            : AsyncTask<Any, Void, Void>() {

            override fun doInBackground(vararg params: Any?): Void? {
                val srcDir = params[0] as String
                // Source and destination both use the directory in params[0]. Only the sid
                // differs: params[2] for the source, params[3] for the destination.
                val src = "screen_${params[1] as Long}_${params[2] as Long}.png"
                val srcFile = File(srcDir, src)
                if (srcFile.exists()) {
                    val dstDir = params[0] as String
                    val dst = "screen_${params[1] as Long}_${params[3] as Long}.png"
                    val dstFile = File(dstDir, dst)
                    // If the destination thumbnail already exists, createNewFile returns false and
                    // it is left as it was rather than overwritten.
                    if (dstFile.createNewFile()) {
                        val inStream = FileInputStream(srcFile).channel
                        val outStream = FileOutputStream(dstFile).channel
                        inStream.transferTo(0, inStream.size(), outStream)

                        inStream.close()
                        outStream.close()
                    }
                }
                return null
            }

            override fun onPostExecute(result: Void?) {
                super.onPostExecute(result)
                listener?.onComplete()
            }
        }

        private class DeleteTask(private val listener: OnScreenThumbnailOpCompleteListener?)
            : AsyncTask<Any, Void, Void>() {

            override fun doInBackground(vararg params: Any?): Void? {
                val file = File(params[0] as String, "screen_${params[1] as Long}_${params[2] as Long}.png")
                if (file.exists()) file.delete()
                return null
            }

            override fun onPostExecute(result: Void?) {
                super.onPostExecute(result)
                listener?.onComplete()
            }
        }

        private class SaveTask(
            view: View,
            private val listener: OnScreenThumbnailOpCompleteListener?
        ) : AsyncTask<Any, Void, Void>() {

            /**
             * Holding the view weakly means a pending task does not keep it alive. Each step
             * checks get() and does nothing if the view is gone.
             */
            val viewRef: WeakReference<View> = WeakReference(view)
            val bFrame = Rect()
            var drawingBitmap: Bitmap? = null
            var startMillis: Long = 0

            /**
             * onPreExecute runs on the main thread, so the view's drawing cache and visible frame
             * are captured here, before doInBackground runs off that thread.
             */
            override fun onPreExecute() {
                super.onPreExecute()
                startMillis = System.currentTimeMillis()
                viewRef.get()?.let {
                    it.buildDrawingCache()
                    it.getWindowVisibleDisplayFrame(bFrame)
                    drawingBitmap = it.drawingCache
                }
            }

            override fun doInBackground(vararg params: Any?): Void? {
                val view = viewRef.get()
                view?.let { targetView ->
                    drawingBitmap?.let {
                        // Crops the top-left bFrame.width() by bFrame.height() area of the cached
                        // bitmap. createBitmap throws if that area is larger than the cache.
                        val bitmap = Bitmap.createBitmap(
                            it, 0, 0, bFrame.width(), bFrame.height())

                        // The file name comes from a string resource that is formatted with pid
                        // and sid.
                        val thumbnailFile = File(params[0] as String, targetView.context.getString(
                            R.string.screen_image_file_pattern, params[1] as Long, params[2] as Long))
                        val out = FileOutputStream(thumbnailFile)
                        bitmap.compress(Bitmap.CompressFormat.PNG, 100, out)
                        out.flush()
                        out.close()
                        bitmap.recycle()
                    }
                }
                return null
            }

            /**
             * The drawing cache is destroyed only here, after doInBackground has copied from
             * drawingBitmap, because that bitmap belongs to the cache.
             */
            override fun onPostExecute(result: Void?) {
                super.onPostExecute(result)
                viewRef.get()?.let {
                    it.destroyDrawingCache()
                    viewRef.clear()
                }
                drawingBitmap = null
                listener?.onComplete()

                PistolLogger.LOGE("process time: ${System.currentTimeMillis() - startMillis} ms")
            }
        }

        /**
         * Used both as the size of the zip read buffer and as the BufferedInputStream buffer, so
         * each read moves at most 512 bytes.
         */
        private const val BUFFER_SIZE = 512
    }
}

/*
 * Fetches a URL over HttpURLConnection on a background coroutine and writes the body to the given
 * file. With trimming off it copies the bytes as they are; with trimming on it decodes a bitmap,
 * crops it to its non-transparent bounds and re-encodes it as PNG. The outcome is kept in
 * downloadComplete and reported to the optional listener on the main thread.
 */
package com.norrora.pocketdexter.tools

import android.graphics.Bitmap
import android.graphics.BitmapFactory

import java.io.File
import java.io.FileOutputStream
import java.io.InputStream
import java.net.HttpURLConnection
import java.net.URL
import java.net.UnknownHostException

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

class Downloader(private val file: File, val listener: DownloadListener?, private val trimEnabled: Boolean) {

    /**
     * Reset at the start of each execute and set only after the file is fully written; the
     * main-thread callback reads it to choose onSuccess or onFailure.
     */
    private var downloadComplete = false

    interface DownloadListener {
        fun onSuccess()
        fun onFailure()
    }

    // Crops fully transparent borders, then saves the image as PNG.
    private fun cropAndSave(stream: InputStream) {
        val out = FileOutputStream(file)
        val original = BitmapFactory.decodeStream(stream)

        val width = original.width
        val height = original.height
        var x = 0
        var y = 0
        var w = width
        var h = height

        var found = false
        var found2 = false

        var row: Int
        var col: Int

        // Scans rows from the bottom up; the first row holding any pixel with a non-zero ARGB
        // value sets the bottom bound h to that row plus one.
        var max = height - 1
        while (max >= 0 && !found) {
            col = 0
            while (col < width && !found) {
                if (original.getPixel(col, max) != 0) {
                    found = true
                    h = max + 1
                }
                col++
            }
            max--
        }

        col = 0
        // Top bound: here col walks rows and row walks columns, from the top down.
        while (col < height && !found2) {
            row = 0
            while (row < width && !found2) {
                if (original.getPixel(row, col) != 0) {
                    found2 = true
                    y = col
                }
                row++
            }
            col++
        }

        found = false
        max = width - 1
        // Finds the right bound from the last column inward, then the left bound from column 0; if
        // every pixel is zero, no bound changes and the full image is kept.
        while (max >= 0 && !found) {
            row = 0
            while (row < height && !found) {
                if (original.getPixel(max, row) != 0) {
                    found = true
                    w = max + 1
                }
                row++
            }
            max--
        }


        found2 = false
        max = 0
        while (max < width && !found2) {
            col = 0
            while (col < height && !found2) {
                if (original.getPixel(max, col) != 0) {
                    found2 = true
                    x = max
                }
                col++
            }
            max++
        }

        // For example, content spanning columns 10–89 and rows 5–94 of a 100×100 image gives x=10,
        // y=5, w=90 and h=95, so the crop is 80×90.
        val cropped = Bitmap.createBitmap(original, x, y, w - x, h - y)

        // PNG is lossless, so the quality argument 80 is ignored.
        cropped.compress(Bitmap.CompressFormat.PNG, 80, out)

        out.flush()
        out.close()
        stream.close()
    }

    private fun writeRaw(stream: InputStream) {
        val out = FileOutputStream(file)
        val bytes = ByteArray(1024)
        var bytesRead: Int
        while(true) {
            bytesRead = stream.read(bytes)
            if (bytesRead != -1) out.write(bytes, 0, bytesRead)
            else break
        }
        out.flush()
        out.close()
        stream.close()
    }

    fun execute(pUrl: String) {
        CoroutineScope(Dispatchers.Default).launch {
            val url: URL
            downloadComplete = false
            try {
                val stream: InputStream
                url = URL(pUrl)
                val connection = url.openConnection() as HttpURLConnection
                connection.doInput = true
                connection.connect()
                stream = connection.inputStream
                // Both writers close the input stream themselves once copying ends.
                if(trimEnabled) cropAndSave(stream) else writeRaw(stream)
                downloadComplete = true
            } catch (e: UnknownHostException) {
                // The note is attached as a suppressed throwable so the printed trace hints at
                // missing connectivity.
                e.addSuppressed(Throwable("Cannot resolve host. Is there an active internet connection ?"))
                e.printStackTrace()
            } catch (e: Exception) {
                e.printStackTrace()
            }
            // Callbacks run on the main thread, and any exception caught above leads to onFailure.
            withContext(Dispatchers.Main) {
                if(downloadComplete)
                    listener?.onSuccess()
                else
                    listener?.onFailure()
            }
        }
    }
}

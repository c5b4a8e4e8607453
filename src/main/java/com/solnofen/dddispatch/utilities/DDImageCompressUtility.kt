/*
 * Turns an image path into a JPEG copy in a "DDImages" folder, sized so the shorter side becomes
 * 2048 pixels and the longer side keeps the aspect ratio. compressImage first looks for a copy
 * already saved under a name built from the path's hash code. If there is none, getScaledBitmap
 * reads only the bounds, picks a target size and a sample size, decodes the reduced image,
 * stretches it onto a blank canvas of the target size and rotates it by the file's orientation
 * angle. saveBitmapToFile then writes it at quality 85. The class keeps no fields.
 */
package com.solnofen.dddispatch.utilities

import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Canvas
import android.graphics.Matrix
import android.graphics.Paint
import android.util.Log
import java.io.File
import java.io.FileNotFoundException
import java.io.FileOutputStream
import java.io.IOException

class DDImageCompressUtility {

    companion object {
        /**
         * Both limits are equal, so getScaledSize only compares width against height, and images
         * smaller than this are enlarged to it.
         */
        const val MAX_HEIGHT: Float = 2048.0f
        const val MAX_WIDTH: Float = 2048.0f

        val instance: DDImageCompressUtility by lazy(mode = LazyThreadSafetyMode.SYNCHRONIZED) {
            DDImageCompressUtility()
        }
    }

    /**
     * Returns the stored copy's path, a newly written path, or null when the path is null or
     * decoding, allocation or saving fails. A copy already stored for the same path is returned
     * without checking whether the source changed.
     */
    fun compressImage(imagePath: String?): String? {
        return if (imagePath != null) {
            getExistFilePath(imagePath = imagePath) ?: saveBitmapToFile(scaledBitmap = getScaledBitmap(imagePath = imagePath), imagePath = imagePath)
        } else {
            null
        }
    }

    private fun getExistFilePath(imagePath: String): String? {
        // Building the path also runs the folder cleanup in getFilePath before the existence
        // check.
        val filePath = getFilePath(imagePath = imagePath)
        val file = File(filePath)
        return if (file.exists()) {
            filePath
        } else {
            null
        }
    }

    private fun getScaledBitmap(imagePath: String, reqWidth: Float = MAX_WIDTH, reqHeight: Float = MAX_HEIGHT): Bitmap? {
        var scaledBitmap: Bitmap? = null

        // With inJustDecodeBounds set, decodeFile returns no bitmap and only fills outWidth and
        // outHeight, so the full image is never loaded just to be measured.
        val options = BitmapFactory.Options().also { options: BitmapFactory.Options ->
            options.inJustDecodeBounds = true
        }

        BitmapFactory.decodeFile(imagePath, options)

        // Example: a 3000x4000 portrait gets a target of 2048x2730, since 2048 / 3000 * 4000 =
        // 2730.67 truncates to 2730.
        val scaleSize = getScaledSize(actualWidth = options.outWidth, actualHeight = options.outHeight, expectedW = reqWidth, expectedH = reqHeight)

        val scaledWidth = scaleSize.first
        val scaledHeight = scaleSize.second

        // For that example this returns 2, so the decode below yields about 1500x2000 pixels.
        val inSampleSize = calculateInSampleSize(options = options, reqWidth = scaledWidth, reqHeight = scaledHeight)

        val newOptions = getScaledBitmapOptions(sampleSize = inSampleSize)

        // This decode also refills newOptions.outWidth and outHeight with the size actually
        // produced, which the matrix below uses.
        val unScaledBitmap = getBitmap(imagePath, options = newOptions)

        // An image that can't be decoded gets no placeholder, so null is returned.
        scaledBitmap = unScaledBitmap?.let { getPlaceHolderBitmap(actualWidth = scaledWidth, actualHeight = scaledHeight) }

        if (scaledBitmap != null) {
            val canvas = Canvas(scaledBitmap)
            // Scales by target size over decoded size around the canvas centre; for 1500x2000 into
            // 2048x2730 both factors are about 1.365.
            canvas.matrix = getScaledMatrix(actualWidth = scaledWidth, actualHeight = scaledHeight, unscaledWidth = newOptions.outWidth, unscaledHeight = newOptions.outHeight)

            // The offsets centre the decoded bitmap, e.g. 1024 - 750 = 274, and scaling about the
            // centre then stretches it to cover the canvas, since 1024 - 750 * 1.365 is about 0.
            canvas.drawBitmap(unScaledBitmap!!, (scaledWidth / 2 - unScaledBitmap.width / 2).toFloat(), (scaledHeight / 2 - unScaledBitmap.height / 2).toFloat(), Paint(Paint.FILTER_BITMAP_FLAG))

            unScaledBitmap.recycle()

            scaledBitmap = rotateBitmap(scaledBitmap, imagePath)
        }
        return scaledBitmap
    }

    /**
     * An OutOfMemoryError is turned into null, which makes getScaledBitmap return null and
     * compressImage save nothing.
     */
    private fun getBitmap(imagePath: String, options: BitmapFactory.Options?): Bitmap? {
        return try {
            BitmapFactory.decodeFile(imagePath, options)
        } catch (e: OutOfMemoryError) {
            e.printStackTrace()
            null
        }
    }

    /**
     * Allocates the blank target at 4 bytes per pixel, about 22 MB for 2048x2730; non-positive
     * sizes or an OutOfMemoryError give null.
     */
    private fun getPlaceHolderBitmap(actualWidth: Int, actualHeight: Int): Bitmap? {

        return if (actualWidth > 0 && actualHeight > 0) {
            try {
                Bitmap.createBitmap(actualWidth, actualHeight, Bitmap.Config.ARGB_8888)
            } catch (e: OutOfMemoryError) {
                e.printStackTrace()
                null
            }
        } else {
            null
        }
    }

    private fun getScaledBitmapOptions(sampleSize: Int): BitmapFactory.Options {
        return BitmapFactory.Options().also { options: BitmapFactory.Options ->
            options.inSampleSize = sampleSize
            options.inJustDecodeBounds = false
            options.inTempStorage = ByteArray(16 * 1024)
            options.inPreferredConfig = Bitmap.Config.ARGB_8888
        }
    }

    /**
     * Fits the shorter side to the requested size: 4000x3000 has a ratio of 1.33, so the height
     * becomes 2048 and the width 2048 / 3000 * 4000 = 2730.
     */
    private fun getScaledSize(actualWidth: Int, actualHeight: Int, expectedW: Float, expectedH: Float): Pair<Int, Int> {
        val actualRatio = actualWidth.toFloat().div(actualHeight.toFloat())
        val expectedRatio = 1f
        return when {
            actualRatio < expectedRatio -> Pair(expectedW.toInt(), (expectedW / actualWidth.toFloat() * actualHeight.toFloat()).toInt())
            actualRatio > expectedRatio -> Pair(((expectedH / actualHeight.toFloat()) * actualWidth.toFloat()).toInt(), expectedH.toInt())
            else -> Pair(expectedW.toInt(), expectedH.toInt())
        }
    }

    /**
     * The pivot at the target centre keeps the centred drawing position fixed while the bitmap is
     * scaled.
     */
    private fun getScaledMatrix(actualWidth: Int, actualHeight: Int, unscaledWidth: Int, unscaledHeight: Int): Matrix {
        val width: Float = actualWidth.toFloat()
        val height: Float = actualHeight.toFloat()
        return Matrix().also {
            it.setScale(width / unscaledWidth.toFloat(), height / unscaledHeight.toFloat(), width / 2.0f, height / 2.0f)
        }
    }

    /**
     * Starts from the smaller of the rounded height and width ratios, then raises the value one
     * step at a time until the sampled pixel count is no more than twice the requested pixel
     * count.
     */
    private fun calculateInSampleSize(options: BitmapFactory.Options, reqWidth: Int, reqHeight: Int): Int {

        val (height: Int, width: Int) = options.outHeight to options.outWidth
        val inSampleSize: Int = if (height > reqHeight || width > reqWidth) {
            // Calculate ratios of height and width to requested height and width
            val heightRatio: Int = Math.round(height.toFloat() / reqHeight)
            val widthRatio: Int = Math.round(width.toFloat() / reqWidth)
            // Choose the smallest ratio as inSampleSize value
            if (heightRatio < widthRatio) heightRatio else widthRatio
        } else {
            1
        }

        val totalPixels: Float = width.toFloat() * height
        val totalReqPixelsCap: Float = (reqWidth * reqHeight).toFloat() * 2

        var inSampleSizeVar: Int = inSampleSize
        // Example: 12,000,000 / 1 exceeds the cap 2 * 2048 * 2730 = 11,182,080, but 12,000,000 / 4
        // = 3,000,000 does not, so the result is 2.
        while (totalPixels / inSampleSizeVar.times(inSampleSizeVar) > totalReqPixelsCap) {
            inSampleSizeVar++
        }

        return inSampleSizeVar
    }

    /**
     * Rotates by the angle DDUtility.getImageOrientationAngle reports for the source file, so a 90
     * degree angle swaps the output's width and height.
     */
    private fun rotateBitmap(scaledBitmap: Bitmap?, filePath: String): Bitmap? {
        return try {
            val matrix = Matrix()
            matrix.postRotate(
                DDUtility.getImageOrientationAngle(File(filePath)).toFloat()
            )
            Bitmap.createBitmap(scaledBitmap!!, 0, 0, scaledBitmap.width, scaledBitmap.height, matrix, true)
        } catch (e: IOException) {
            e.printStackTrace()
            // Without the orientation the scaled bitmap is kept as it is.
            scaledBitmap
        }
    }

    /**
     * The name depends only on imagePath.hashCode(), so one path always maps to one file, and
     * paths with equal hash codes share a file. DDUtility.deleteAndCreateDirectorySizeMoreThan50
     * runs on the folder each time a path is built.
     */
    private fun getFilePath(imagePath: String): String {
        val storageDir = File(DDUtility.getDirectory(), "DDImages")
        DDUtility.deleteAndCreateDirectorySizeMoreThan50(storageDir.absolutePath)
        return storageDir.absolutePath + "/IMG_DGC_" + imagePath.hashCode() + ".jpeg"
    }

    /**
     * Returns null when there is no bitmap, the folder is missing or the file can't be created,
     * and deletes any old file at the path first. If writing throws a FileNotFoundException or
     * IOException, the path is still returned.
     */
    private fun saveBitmapToFile(scaledBitmap: Bitmap?, imagePath: String): String? {

        val filePath: String = getFilePath(imagePath = imagePath)
        scaledBitmap ?: return null
        return try {
            val file = File(filePath)
            if (file.exists()) {
                file.delete()
            }

            if (!file.parentFile.exists()) {
                return null
            }

            file.createNewFile()
            if (!file.exists()) {
                return null
            }

            val out = FileOutputStream(filePath)
            // write the compressed bitmap at the destination specified by destination String.
            scaledBitmap!!.compress(Bitmap.CompressFormat.JPEG, 85, out)

            out.close()

            out.flush()

            // The bitmap's pixels are freed once written, and the caller receives only the path.
            scaledBitmap.recycle()

            filePath
        } catch (e: FileNotFoundException) {
            e.printStackTrace()
            filePath
        } catch (e: IOException) {
            e.printStackTrace()
            filePath
        }.also {
            Log.e("Scaled image size", "" + scaledBitmap!!.byteCount / 1024)
        }
    }
}

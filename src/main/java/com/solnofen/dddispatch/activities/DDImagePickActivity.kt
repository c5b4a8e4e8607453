/*
 * Abstract base for activities that get images from the camera or from Google Photos and pass the
 * resulting file paths to a subclass through setPic. checkPermissions(isForCam) records which
 * source was chosen and asks for WRITE_EXTERNAL_STORAGE. A granted result for that request code
 * then starts either a camera capture into a new app-specific file or a multi-select gallery pick.
 * onActivityResult tells the sources apart by request code: a camera result uses the path stored
 * before launch, and gallery URIs are resolved to file paths through the MediaStore DATA column.
 * Only paths containing a jpg, jpeg or png extension are passed on.
 */
package com.solnofen.dddispatch.activities

import android.Manifest
import android.content.ClipData
import android.content.DialogInterface
import android.content.Intent
import android.content.pm.PackageManager
import android.database.Cursor
import android.net.Uri
import android.provider.MediaStore
import android.widget.Toast
import androidx.core.content.FileProvider
import com.solnofen.dddispatch.R
import com.solnofen.dddispatch.utilities.DDConstants
import com.solnofen.dddispatch.utilities.DDUtility
import java.io.File
import java.io.IOException

@Suppress("DEPRECATION")
abstract class DDImagePickActivity:DDBaseActivity() {
    /**
     * Request codes that onActivityResult uses to tell which picker a result came from.
     */
    val REQUEST_TAKE_PHOTO = 1
    val REQUEST_MULTI_GALLERY_PHOTO = 3
    val REQUEST_GALLERY_PHOTO = 2
    /**
     * The gallery pick is pinned to this package. If it cannot handle the pick, the user is sent
     * to its store page.
     */
    val GOOGLE_PHOTO_PKG = "com.google.android.apps.photos"
    /**
     * Written by createImageFile just before the camera is launched and read back when the capture
     * returns. The camera writes the image into this file instead of returning it in the intent.
     */
    open var mCurrentPhotoPath : String? = null
    /**
     * Remembers the source chosen in checkPermissions until the permission result arrives.
     */
    private var isCameraClicked = false
    open var mImgUrl : String? = null
    /**
     * A single image arrives as path. Multi-select clip data arrives as paths, with path left
     * null.
     */
    abstract fun setPic(path:String? = null, paths : List<String> = ArrayList<String>())

    private fun dispatchGalleryIntent(isMultipleImages: Boolean = false) {
        val pickPhoto = Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI)
        pickPhoto.setPackage(GOOGLE_PHOTO_PKG)
        pickPhoto.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
        pickPhoto.putExtra(Intent.EXTRA_LOCAL_ONLY, true)
        if(pickPhoto.resolveActivity(packageManager) != null){
            if (isMultipleImages) {
                pickPhoto.putExtra(Intent.EXTRA_ALLOW_MULTIPLE, true)
                startActivityForResult(pickPhoto, REQUEST_MULTI_GALLERY_PHOTO)
            } else {
                startActivityForResult(pickPhoto, REQUEST_GALLERY_PHOTO)
            }
        }
        else{
            // The store page opens when the dialog is cancelled. The market: scheme is tried
            // first, and the https web page is used if no app handles it.
            showDialogOk(null, getString(R.string.failed_to_load_gallery)).setOnCancelListener(object : DialogInterface.OnCancelListener{
                override fun onCancel(dialog: DialogInterface?) {
                    try
                    {
                        startActivity(Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=$GOOGLE_PHOTO_PKG")))
                    }
                    catch ( e: android.content.ActivityNotFoundException) {
                        startActivity(Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=$GOOGLE_PHOTO_PKG")))
                    }
                }
            })
        }
    }

    @Throws(IOException::class)
    private fun createImageFile(): File {
        val fileDir = File(getExternalFilesDir(null)?.getAbsolutePath(), "DDImages")
        DDUtility.deleteAndCreateDirectory(fileDir.path)
        // createTempFile adds random characters between prefix and suffix, giving names like
        // DD_<millis>_<digits>.jpg that do not collide within the same millisecond.
        val image = File.createTempFile("DD_" + System.currentTimeMillis() + "_", ".jpg", fileDir)
        mCurrentPhotoPath = image.absolutePath
        return image
    }

    private fun dispatchTakePictureIntent() {
        Intent(MediaStore.ACTION_IMAGE_CAPTURE).also { takePictureIntent ->
            takePictureIntent.resolveActivity(packageManager)?.also {
                // Create the File where the photo should go
                val photoFile: File? = try {
                    createImageFile()
                } catch (ex: IOException) {
                    showDialogOk(null, getString(R.string.unable_create_img))
                    null
                }
                // Continue only if the File was successfully created
                photoFile?.also {
                    // The authority must match a FileProvider declared by the app, or
                    // getUriForFile throws. The content URI lets the camera app write into the
                    // private directory.
                    val photoURI: Uri = FileProvider.getUriForFile(
                        applicationContext,
                        "com.solnofen.dddispatch.fileprovider",
                        it
                    )
                    takePictureIntent.putExtra(MediaStore.EXTRA_OUTPUT, photoURI)
                    startActivityForResult(takePictureIntent, REQUEST_TAKE_PHOTO)
                }
            }
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Cancelled or failed picks and captures fall through here without calling setPic.
        if (resultCode == RESULT_OK) {
            if (requestCode == REQUEST_TAKE_PHOTO) {
                setPic(mCurrentPhotoPath)
            } else if (requestCode == REQUEST_GALLERY_PHOTO) {
                if (data!=null){
                    val selectedImage = data.data
                    if (selectedImage != null) {
                        // The path is null when the URI cannot be resolved or is not a jpg/png,
                        // and setPic still receives that null.
                        setPic(getLocationOfImage(selectedImage))
                    }
                }
            } else if (requestCode == REQUEST_MULTI_GALLERY_PHOTO) {
                if (data != null) {
                    val clipData: ClipData? = data.clipData
                    if (clipData != null) {
                        setPic(paths = getImagePathsFromClipData(clipData))
                    } else if (data.data != null) {
                        // A single picked image comes back as the data URI, without clip data.
                        setPic(getLocationOfImage(data.data))
                    }
                }
            }
        }
    }

    /**
     * URIs that resolve to no path, or to a non-image path, are dropped. The returned list can
     * therefore be shorter than the selection, or empty.
     */
    private fun getImagePathsFromClipData(clipData: ClipData): List<String> {
        val imagePaths: ArrayList<String> = ArrayList()
        val count: Int = clipData.itemCount
        for (i in 0 until count) {
            val item: ClipData.Item = clipData.getItemAt(i)
            val path = getLocationOfImage(item.uri)
            if (path != null) {
                imagePaths.add(path)
            }
        }
        return imagePaths
    }
    override fun onRequestPermissionsResult(requestCode: Int,
                                            permissions: Array<String>, grantResults: IntArray) {
        when (requestCode) {
            // The request code passed in checkPermissions. After the grant, gallery access always
            // uses multi-select.
            DDConstants.WRITE_EXTERNAL_STORAGE_REQUEST -> {
                if ((grantResults.isNotEmpty() && grantResults[0] == PackageManager.PERMISSION_GRANTED)) { if(!isCameraClicked) dispatchGalleryIntent(true)
                    else dispatchTakePictureIntent()
                } else {
                    Toast.makeText(this@DDImagePickActivity, getString(R.string.need_storage_permission), Toast.LENGTH_SHORT).show()
                }

            }
        }
    }

    /**
     * Queries the DATA column for the URI and closes the cursor. It returns null when there is no
     * row, the column is missing, or the path lacks an image extension. For example, "/DCIM/a.JPG"
     * lowercases to contain ".jpg" and is returned, while "/DCIM/a.heic" gives null.
     */
    private fun getLocationOfImage(uri:Uri?):String?{
        val path:String?
        if(uri == null){
            return null
        }
        val projection = arrayOf(MediaStore.Images.Media.DATA)
        val cursor :Cursor? = contentResolver.query(uri, projection, null, null, null)
        val hasRow = cursor?.moveToFirst() == true
        val columnIndex: Int? = cursor?.getColumnIndex(projection[0])
        path = if (hasRow && columnIndex != null && columnIndex >= 0) cursor?.getString(columnIndex) else null
        cursor?.close()
        if (path != null) {
            if (path.lowercase().contains(".jpg") || path.lowercase().contains(".png") || path.lowercase().contains(".jpeg") )
                return path
        }
        return null
    }

    /**
     * Stores the chosen source before requesting the permission, because the request result only
     * carries the request code.
     */
    open fun checkPermissions (isForCam:Boolean) {
        isCameraClicked = isForCam
        checkPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE, DDConstants.WRITE_EXTERNAL_STORAGE_REQUEST)
    }
}

/*
 * Lets the user take or pick a photo, shows a scaled preview of it, and uploads it as a profile
 * image. The two buttons change roles. Before a photo is chosen, they start camera or gallery
 * capture through checkPermissions. Once setPic decodes a preview, it relabels them upload and
 * cancel, and the click listeners branch on that label text. The upload runs in a coroutine: it
 * compresses the file on the IO dispatcher and sends it with the employee id and the img_type
 * extra. On success it stores the returned value on the shared profile bean as the truck or driver
 * image.
 */
package com.solnofen.dddispatch.activities

import android.graphics.BitmapFactory
import android.os.Bundle
import android.view.View
import android.widget.Button
import android.widget.ImageView

import com.solnofen.dddispatch.R
import com.solnofen.dddispatch.app.DDDispatchApp
import com.solnofen.dddispatch.utilities.DDImageCompressUtility
import com.solnofen.dddispatch.utilities.DDUtility
import com.solnofen.dddispatch.webservice.app.apis.DDImageUploadApi
import com.solnofen.dddispatch.webservice.app.requestbeans.DDImageUploadRequest
import com.solnofen.dddispatch.webservice.app.responsebeans.DDImageUploadResponseBean
import com.solnofen.dddispatch.webservice.app.responsebeans.DDLoggedUser
import com.solnofen.dddispatch.webservice.baseapi.APICallback
import com.solnofen.dddispatch.webservice.baseapi.APIError
import com.solnofen.dddispatch.webservice.baseapi.BaseAPIResponseBean

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

class DDProfileImageUploadActivity : DDImagePickActivity() {

    lateinit var mCameraBtn: Button
    private lateinit var mGalleryBtn: Button

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_image_upload)
        initViews()
    }

    private fun initViews() {
        initToolbar()
        title = getString(R.string.upload_img)
        mCameraBtn = findViewById(R.id.camera)
        mGalleryBtn = findViewById(R.id.gallery)

        setClickListeners()
    }

    private fun setClickListeners() {
        mGalleryBtn.setOnClickListener {
            // The branch is chosen by the button's label, so the same gallery button closes the
            // screen once setPic has switched it to cancel.
            if (mGalleryBtn.text.toString().equals(getString(R.string.cancel), true)) {
                finish()
                return@setOnClickListener
            }

            checkPermissions(false)
        }

        mCameraBtn.setOnClickListener {
            // The upload label only appears after setPic has decoded a preview, so a first press
            // always goes to capture instead.
            if(mCameraBtn.text.toString().equals(getString(R.string.upload), true)) {
                showProgressDialog()
                // A new scope is created here because uploadImgToServer is a suspend function; the
                // progress dialog shown above is dismissed in the API callback.
                CoroutineScope(Dispatchers.Default).launch{ uploadImgToServer()

                }
            } else {
                checkPermissions(true)
            }
        }
    }

    /**
     * The single path wins; otherwise the first entry of paths is used, and an empty list yields
     * null and the failure dialog.
     */
    override fun setPic(path: String?, paths: List<String>) {
        mImgUrl = path
        if (mImgUrl == null) {
            mImgUrl = paths.getOrNull(0)
        }
        if (mImgUrl == null) {
            showDialogOk(null, getString(R.string.img_failed_from_camera))
            return
        }
        val imgView = findViewById<ImageView>(R.id.image_preview)
        val parentLayout = findViewById<View>(R.id.main)
        // The preview target is 90% of the main layout's width and 60% of its height.
        val targetWidth = (parentLayout.width * 0.9).toInt()
        val targetHeight = (parentLayout.height * 0.6).toInt()

        val bmOptions = BitmapFactory.Options()
        // With bounds-only decoding, decodeFile fills outWidth and outHeight without allocating
        // pixels.
        bmOptions.inJustDecodeBounds = true
        BitmapFactory.decodeFile(mImgUrl, bmOptions)
        val photoW = bmOptions.outWidth
        val photoH = bmOptions.outHeight

        if (photoH < 1 || photoW < 1) {
            showDialogOk(null, getString(R.string.img_failed_from_camera))
        }

        // For example, a 4000x3000 photo with a 900x1200 target gives 4000/900=4 and 3000/1200=2,
        // so the sample size is 2 and the image decodes at 2000x1500; the decoder treats values
        // below 1 as 1.
        val scaleFactor: Int = Math.min(photoW / targetWidth, photoH / targetHeight)

        // Decode the image file into a Bitmap sized to fill the view
        bmOptions.inJustDecodeBounds = false
        bmOptions.inSampleSize = scaleFactor

        val bitmap = BitmapFactory.decodeFile(mImgUrl, bmOptions)
        if (bitmap != null) {
            imgView.setImageBitmap(bitmap)
            findViewById<View>(R.id.card_view).visibility = View.VISIBLE
            findViewById<View>(R.id.message).visibility = View.GONE

            // The relabelling switches both listeners into their upload/cancel branches.
            mCameraBtn.text = getString(R.string.upload)
            mGalleryBtn.text = getString(R.string.cancel)
        }
    }

    suspend fun uploadImgToServer() {
        if (mImgUrl == null) {
            showDialogOk(null, getString(R.string.img_file_empty))
        }
        // The compressed file is preferred; if compression returns null, the original picked file
        // is sent.
        val fileToUpload: String? = getImgUrl() ?: mImgUrl

        val profile: DDLoggedUser? = DDDispatchApp.getAppInstance().profileBean
        val request = DDImageUploadRequest(profile?.empid)
        // The img_type extra also decides, after a successful upload, whether truckimg or
        // driverimg is updated.
        request.imagetype = intent.getStringExtra("img_type")
        request.filename = fileToUpload

        val api = DDImageUploadApi(fileToUpload, "uploadDDImage.pl")
        api.performRequest(request, object : APICallback {
            override fun requestCompleted(bean: BaseAPIResponseBean?, responseError: APIError) {
                dismissProgressDialog()
                if (APIError.NONE == responseError) {
                    val response = bean as DDImageUploadResponseBean

                    if (response.returnCode == 0) {
                        if (request.imagetype.equals("T", true)) {
                            DDDispatchApp.getAppInstance().profileBean?.truckimg = response.data
                        } else {
                            DDDispatchApp.getAppInstance().profileBean?.driverimg = response.data
                        }
                        setResult(RESULT_OK)
                        // The DDImages directory is emptied by recreating it once the upload
                        // succeeds.
                        DDUtility.deleteAndCreateDirectory(DDUtility.getDirectory() + "/DDImages")
                        showDialogOkFinish(null, getString(R.string.img_uploaded_successfully))
                    } else if (response.returnCode == 31) {
                        showDialogOk(null, getString(R.string.unable_delete))
                        return
                    } else handleError(response.returnCode)
                } else
                    manageApiError(responseError)
            }

        })

    }

    /**
     * Runs compressImage on the IO dispatcher and returns its path, suspending the caller until it
     * finishes.
     */
    suspend fun getImgUrl(): String? {
        return withContext(Dispatchers.IO) {
            DDImageCompressUtility.instance.compressImage(mImgUrl)
        }
    }
}

/*
 * Lets the user pick a freight-bill or scale-tag image from the camera or gallery, preview it, and
 * upload it with DDImageUploadApi. The inherited picker calls setPic: a single path goes into
 * mImgUrl and a bitmap preview, and a list of paths goes into a scaleTagAdapter list preview. The
 * camera and gallery button labels act as the screen's mode, and resetViews restores them. When
 * mImgUrl is set, upload uses it. Otherwise each list entry is compressed and sent, uploadCount
 * tracks requests still open, and images that uploaded successfully are removed from the adapter
 * so only failures remain for a retry.
 */
package com.solnofen.dddispatch.activities

import android.app.AlertDialog
import android.content.Intent
import android.graphics.BitmapFactory
import android.os.Bundle
import android.view.View
import android.widget.Button
import android.widget.ImageView
import android.widget.Spinner
import android.widget.TextView

import androidx.cardview.widget.CardView
import androidx.recyclerview.widget.RecyclerView

import com.solnofen.dddispatch.R
import com.solnofen.dddispatch.adapters.DDScaleTagImagesPreviewAdapter
import com.solnofen.dddispatch.app.DDDispatchApp
import com.solnofen.dddispatch.utilities.DDImageCompressUtility
import com.solnofen.dddispatch.utilities.DDUtility
import com.solnofen.dddispatch.webservice.app.apis.DDImageUploadApi
import com.solnofen.dddispatch.webservice.app.requestbeans.DDFBillImageUploadRequest
import com.solnofen.dddispatch.webservice.app.responsebeans.DDImageUploadResponseBean
import com.solnofen.dddispatch.webservice.baseapi.APIError
import com.solnofen.dddispatch.webservice.baseapi.WebServiceUtility

import java.io.File

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

class DDScanAndUploadFBillActivity : DDImagePickActivity() {
    private lateinit var galleryBtn: Button
    private lateinit var categorySpinner: Spinner
    private lateinit var cameraBtn: Button
    private var retakeAlertDialog: AlertDialog? = null
    private lateinit var scaleImagesRV: RecyclerView
    private lateinit var scaleTagAdapter: DDScaleTagImagesPreviewAdapter
    private lateinit var imagePreviewView: ImageView
    /**
     * Open upload requests in the list path: raised before each request and lowered in each
     * response callback; the clean-up step runs when it drops below 1.
     */
    var uploadCount = 0
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_scan_and_upload)
        initViews()
    }

    private fun initViews() {
        initToolbar()
        title = getString(R.string.scan_upload_fbill)
        cameraBtn = findViewById<Button>(R.id.camera)
        galleryBtn = findViewById<Button>(R.id.gallery)
        categorySpinner = findViewById<Spinner>(R.id.category_spinner)
        imagePreviewView = findViewById<ImageView>(R.id.image_preview)
        scaleImagesRV = findViewById<RecyclerView>(R.id.scale_tag_rv)
        setClickListeners()

    }

    /**
     * Each button's current label picks its action, so every change of label through
     * showUploadButton, resetViews or showUploadFailureWarning also changes what a tap does.
     */
    private fun setClickListeners() {

        galleryBtn.setOnClickListener {
            if (galleryBtn.text.toString().equals(getString(R.string.cancel), ignoreCase = true)) {
                finish()
            } else {
                // The gallery button passes false and the camera button passes true to
                // checkPermissions.
                checkPermissions(false)
            }
        }
        cameraBtn.setOnClickListener {
            if (cameraBtn.text.toString().equals(getString(R.string.upload), ignoreCase = true)) {
                handleImageUpload()
            } else if (cameraBtn.text.toString().equals(getString(R.string.retake), ignoreCase = true)) {
                resetViews()

            } else {
                checkPermissions(true)
            }
        }
        isEnableButtons(true, 1.0f)
    }

    /**
     * Enabled state and alpha are set together, so disabled buttons also look faded.
     */
    private fun isEnableButtons(isEnable: Boolean, alpha: Float) {
        galleryBtn.isEnabled = isEnable
        cameraBtn.isEnabled = isEnable
        galleryBtn.alpha = alpha
        cameraBtn.alpha = alpha
    }

    /**
     * Returns the screen to the picking state. Clearing mImgUrl makes the next handleImageUpload
     * use the adapter list instead of a single file.
     */
    private fun resetViews() {
        galleryBtn.setText(R.string.gallery)
        cameraBtn.setText(R.string.camera)
        findViewById<View>(R.id.card_view).visibility = View.GONE
        scaleImagesRV.visibility = View.GONE
        findViewById<TextView>(R.id.txt_upload_failed_warning)?.visibility = View.GONE
        findViewById<View>(R.id.message).visibility = View.VISIBLE
        categorySpinner.visibility = View.VISIBLE
        mImgUrl = null
    }

    /**
     * When both a single path and a list arrive, the single path wins. Both null and empty means
     * the capture failed.
     */
    override fun setPic(path: String?, paths: List<String>) {
        if (path == null && paths.isEmpty()) {
            showDialogOk(null, this.getString(R.string.img_failed_from_camera))
        } else if (path != null) {
            mImgUrl = path
            val mainView = findViewById<View>(R.id.main)
            // The preview target is 90% of the main view's width and 60% of its height; a
            // 1000x2000 view gives 900x1200.
            val targetW = (mainView.width * 0.9).toInt()
            val targetH = (mainView.height * 0.6).toInt()
            CoroutineScope(Dispatchers.IO).launch {
                setImageInPreviewView(targetW, targetH)
            }

        } else if (paths.isNotEmpty()) {
            setMultiImages(paths)
        }
    }


    private fun setMultiImages(imagesList: List<String>) {
        scaleTagAdapter = object : DDScaleTagImagesPreviewAdapter(imagesList.toMutableList()) {
            override fun lastItemDeleted() {
                resetViews()
            }
        }
        showUploadButton()
        imagePreviewView.visibility = View.GONE
        scaleImagesRV.adapter = scaleTagAdapter
        scaleImagesRV.visibility = View.VISIBLE
    findViewById<TextView>(R.id.txt_upload_failed_warning).visibility = View.GONE

    }

    /**
     * Runs on the IO dispatcher and decodes in two passes. The first pass reads only the image
     * bounds to choose a subsample factor, and the second decodes the scaled bitmap. Changes to
     * views are posted to the main dispatcher.
     */
    private fun setImageInPreviewView(targetWidth: Int, targetHeight: Int) {
        val bmOptions = BitmapFactory.Options()
        bmOptions.inJustDecodeBounds = true
        BitmapFactory.decodeFile(mImgUrl, bmOptions)
        val photoWidth = bmOptions.outWidth
        val photoHeight = bmOptions.outHeight
        if (photoHeight < 1 || photoWidth < 1)
            CoroutineScope(Dispatchers.Main).launch { showDialogOk(null, getString(R.string.img_failed_from_camera)) }
        // Integer division: a 4000x3000 photo with a 900x1200 target gives min(4, 2) = 2.
        // BitmapFactory treats values of 1 or less as no subsampling and rounds other values down
        // to a power of two.
        val scaleFactor = Math.min(photoWidth / targetWidth, photoHeight / targetHeight)
        bmOptions.inJustDecodeBounds = false
        bmOptions.inSampleSize = scaleFactor

        val imgOrientationAngle = DDUtility.getImageOrientationAngle(File(mImgUrl))
        val imgBitmap = BitmapFactory.decodeFile(mImgUrl, bmOptions)
        if (imgBitmap != null)
            CoroutineScope(Dispatchers.Main).launch {
                imagePreviewView.setImageBitmap(imgBitmap)
                showUploadButton()
                imagePreviewView.visibility = View.VISIBLE
                // EXIF orientation is applied as a view rotation, so the decoded bitmap keeps its
                // stored orientation.
                imagePreviewView.rotation = imgOrientationAngle.toFloat()
            }
    }

    /**
     * Switches to review mode: the labels become Upload and Cancel, which reroutes both click
     * listeners.
     */
    fun showUploadButton() {
        findViewById<View>(R.id.card_view).visibility = View.VISIBLE
        findViewById<View>(R.id.message).visibility = View.GONE
        cameraBtn.text = getString(R.string.upload)
        galleryBtn.text = getString(R.string.cancel)
        categorySpinner.visibility = View.GONE
    }


    /**
     * A set mImgUrl means single-image mode. Otherwise the adapter's list is uploaded only after a
     * yes/no confirmation, and an empty list shows a message and resets the screen.
     */
    private fun handleImageUpload() {
        if (mImgUrl != null) {
            showProgressDialog()
            CoroutineScope(Dispatchers.IO).launch { uploadSingleImgToServer() }
        } else {
            if (scaleTagAdapter.imgList.size > 0) {
                val alertDialogBuilder = createAlertBuilder(null, getString(R.string.r_u_sure_upload_scale_tags),
                        getString(R.string.no))
                alertDialogBuilder.setPositiveButton(R.string.yes) { dialog, _ ->
                    showProgressDialog()
                    CoroutineScope(Dispatchers.IO).launch { uploadMultipleImagesToServer() }
                    dialog.cancel()
                }
                alertDialogBuilder.create().show()
            } else {
                showDialogOk(null, getString(R.string.img_file_empty))
                resetViews()
            }
        }
    }

    /**
     * Checks the network before any request, so on failure uploadCount stays 0 and no callback
     * runs. Each list entry becomes a request carrying the profile's empid, the spinner category
     * and the intent's "fbid" extra.
     */
    suspend fun uploadMultipleImagesToServer() {
        val successUploadImagesList = ArrayList<String>()
        val category = getImageType()
        uploadCount = 0
        val networkError = WebServiceUtility.isProperNetworkAvailable(applicationContext)
        if (networkError != APIError.NONE) {
            CoroutineScope(Dispatchers.Main).launch {
                manageApiError(networkError)
                dismissProgressDialog()
            }
            return
        }
        for (i in 0 until scaleTagAdapter.imgList.size) {
            val imageUploadRequest = DDFBillImageUploadRequest()
            imageUploadRequest.empid = DDDispatchApp.getAppInstance().profileBean?.empid
            imageUploadRequest.imagetype = category
            imageUploadRequest.imagefile = scaleTagAdapter.imgList[i]
            imageUploadRequest.fbid = intent.getStringExtra("fbid")
            uploadCount++
            uploadAImage(imageUploadRequest, successUploadImagesList, i)
        }
    }

    suspend fun uploadAImage(imageUploadRequest: DDFBillImageUploadRequest,
                             successUploadImagesList: MutableList<String>, pos: Int) {
        // If compression returns null, mImgUrl is used instead. The compressed path is the file
        // sent, while imagefile keeps the original path that matches the adapter entry.
        val compressImgUrl = withContext(Dispatchers.IO) { DDImageCompressUtility.instance.compressImage(imageUploadRequest.imagefile) } ?: mImgUrl
        imageUploadRequest.filename = compressImgUrl
        val imageUploadApi = DDImageUploadApi(compressImgUrl, "uploadFBillImage_ocr.pl")
        // A success (return code 1) records the original path for later removal. A return code of
        // -1, or a transport error, records nothing, so that image stays in the list. Every
        // callback counts down whatever the outcome.
        imageUploadApi.performRequest(imageUploadRequest) { responseBean, error ->
            if (error === APIError.NONE) {
                if (responseBean != null && responseBean is DDImageUploadResponseBean) {
                    when (responseBean.returnCode) {
                        -1 -> {}
                        1 -> successUploadImagesList.add(imageUploadRequest.imagefile)
                        0 -> handleAPIError(responseBean)
                        else -> handleAPIError(responseBean)
                    }
                }
            }
            uploadCount--
            if (uploadCount < 1) {
                dismissProgressDialog()
                afterAllImagesUploadApiCalled(successUploadImagesList)
            }
        }
    }

    /**
     * Removes each uploaded path from the adapter by value. For example, 3 images with 2 successes
     * leave 1 entry, and the warning then reports 1. An empty list leads to the success dialog
     * instead.
     */
    fun afterAllImagesUploadApiCalled(successUploadImagesList: MutableList<String>) {
        for (imgSuccUrl in successUploadImagesList) {
            scaleTagAdapter.imgList.remove(imgSuccUrl)
        }
        scaleTagAdapter.notifyDataSetChanged()
        if (scaleTagAdapter.imgList.size == 0) {
            showUploadAnotherSetDialog()
        } else if (scaleTagAdapter.imgList != null) {
            showUploadFailureWarning()
        }
        // Clears the shared success list so its entries are not carried into a later call.
        successUploadImagesList.removeAll { true }
    }

    /**
     * Keeps the card visible and relabels the camera button Retake, so its next tap calls
     * resetViews.
     */
    private fun showUploadFailureWarning() {
        findViewById<CardView>(R.id.card_view).visibility = View.VISIBLE
        findViewById<TextView>(R.id.txt_upload_failed_warning).visibility = View.VISIBLE
        cameraBtn.text = getString(R.string.retake)
        findViewById<TextView>(R.id.txt_upload_failed_warning)
                .text = String.format(getString(R.string.msg_warning_images_upload_failed), scaleTagAdapter.imgList?.size)
    }

    /**
     * Compresses mImgUrl, using the original file if compression returns null, and sends it with
     * the same fields as the list path. The progress dialog is dismissed before the result is
     * handled. A return code of 1 offers another upload, -1 asks for a retake, and other codes go
     * to handleAPIError.
     */
    suspend fun uploadSingleImgToServer() {
        val compressImgUrl = withContext(Dispatchers.IO) { DDImageCompressUtility.instance.compressImage(mImgUrl) } ?: mImgUrl
        val imageUploadRequest = DDFBillImageUploadRequest()
        imageUploadRequest.empid = DDDispatchApp.getAppInstance().profileBean?.empid
        imageUploadRequest.imagetype = getImageType()
        imageUploadRequest.filename = compressImgUrl
        imageUploadRequest.fbid = intent.getStringExtra("fbid")
        val imageUploadApi = DDImageUploadApi(compressImgUrl, "uploadFBillImage_ocr.pl")

        imageUploadApi.performRequest(imageUploadRequest) { responseBean, error ->
            dismissProgressDialog()
            if (error === APIError.NONE) {
                val imageUploadResponseBean = responseBean as? DDImageUploadResponseBean
                when (imageUploadResponseBean?.returnCode) {
                    1 -> showUploadAnotherSetDialog()
                    -1 -> showRetakeImageDialog()
                    0 -> handleAPIError(imageUploadResponseBean)
                    else -> handleAPIError(imageUploadResponseBean)
                }
            } else {
                manageApiError(error)
            }
        }
    }

    /**
     * The result is set to RESULT_OK before the dialog, so the caller sees success however the
     * dialog is left. Yes resets the screen for a new image and No finishes the activity. The
     * dialog is not shown while the activity is finishing.
     */
    fun showUploadAnotherSetDialog() {
        setResult(RESULT_OK)
        val alertDialogBuilder = createAlertBuilder(null, getString(R.string.upload_another_img),
                getString(R.string.yes))
        alertDialogBuilder.setPositiveButton(R.string.yes) { dialog, _ ->
            dialog.cancel()
            resetViews()
        }

        //Configuring Neutral Button
        alertDialogBuilder.setNeutralButton(R.string.no) { _, _ -> finish() }

        if (!isFinishing) {
            alertDialogBuilder.create().show()
        }
    }


    /**
     * Does nothing while an earlier retake dialog is still showing, so dialogs do not stack.
     * Cancelling the dialog resets the screen for a new capture.
     */
    fun showRetakeImageDialog() {
        if (retakeAlertDialog != null) {
            if (retakeAlertDialog != null && retakeAlertDialog!!.isShowing) {
                return
            }
        }
        retakeAlertDialog = showDialogOk(null, getString(R.string.msg_warning_single_image_upload_failed))

        if (retakeAlertDialog != null) {
            retakeAlertDialog!!.setOnCancelListener { resetViews() }
        }
    }

    /**
     * Session return codes -1 and -3 show a dialog that restarts at DDSplashActivity. Other codes
     * show the server's message, or a generic one if that message is null or empty.
     */
    fun handleAPIError(imageUploadResponseBean: DDImageUploadResponseBean?) {
        val errorMessage = imageUploadResponseBean?.message
        val returnCode = imageUploadResponseBean?.returnCode
        if (returnCode != null && returnCode == -1) {//invalid session
            this.showAlertDialog(getString(R.string.session_not_valid), true)
        } else if (returnCode != null && returnCode == -3) {//session expired

            showAlertDialog(
                    getString(R.string.session_expired),
                    true
            )
        } else {
            if (errorMessage != null && errorMessage.length > 0) {
                showAlertDialog(errorMessage, false)
            } else {
                showAlertDialog(getString(R.string.msg_something_went_wrong), false)
            }
        }
    }

    /**
     * A null or empty msg shows nothing. Otherwise, cancelling the dialog either restarts at the
     * splash screen and finishes this activity, or resets this screen.
     */
    fun showAlertDialog(
        msg: String?,
        shouldCloseApp: Boolean,
    ) {
        if (msg != null && msg.length > 0) {
            val dialog = this.showDialogOk(null, msg)

            if (shouldCloseApp) {
                dialog.setOnCancelListener {
                    startActivity(Intent(baseContext, DDSplashActivity::class.java))
                    finish()
                }
            } else {
                dialog.setOnCancelListener { resetViews() }
            }
        }
    }

    /**
     * Maps the spinner's selection to the server's image type. "Others" and "Freight Bill" both
     * map to "Freight Bill". Any other text, or no selection, gives "Scale Tag".
     */
    fun getImageType(): String {
        val category = categorySpinner?.selectedItem?.toString()
        category?.let {
            return when (category) {
                "Others" -> {
                    "Freight Bill"
                }

                "Freight Bill" -> {
                    "Freight Bill"
                }
                else -> {
                    "Scale Tag"
                }
            }
        }
        return "Scale Tag"
    }
}

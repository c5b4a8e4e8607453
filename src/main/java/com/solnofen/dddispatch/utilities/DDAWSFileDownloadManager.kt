/*
 * Downloads one named file from S3 into the app's private storage and opens it in a PDF viewer.
 * All work starts in the constructor. If the shared AWS mobile client has no configuration yet,
 * the constructor initializes it first, then builds a TransferUtility from that client's
 * configuration and credentials. Progress and errors go through the app's current top activity.
 * Its progress dialog is shown when the transfer starts and dismissed on error or completion.
 * Initialization failures are only printed, so nothing downloads and no dialog appears.
 */
package com.solnofen.dddispatch.utilities

import android.content.Context
import android.content.Intent

import androidx.core.content.FileProvider

import com.amazonaws.mobile.client.AWSMobileClient
import com.amazonaws.mobile.client.Callback
import com.amazonaws.mobile.client.UserStateDetails
import com.amazonaws.mobileconnectors.s3.transferutility.TransferListener
import com.amazonaws.mobileconnectors.s3.transferutility.TransferNetworkLossHandler
import com.amazonaws.mobileconnectors.s3.transferutility.TransferState
import com.amazonaws.mobileconnectors.s3.transferutility.TransferUtility
import com.amazonaws.regions.Region
import com.amazonaws.services.s3.AmazonS3Client
import com.solnofen.dddispatch.R
import com.solnofen.dddispatch.app.DDDispatchApp
import com.solnofen.dddispatch.webservice.baseapi.APIError
import com.solnofen.dddispatch.webservice.baseapi.WebServiceUtility

import java.io.File

class DDAWSFileDownloadManager(ctx: Context, private val fileName: String) {
    init {
        // A non-null configuration is taken to mean the client is already initialized, so the
        // download starts at once.
        if (AWSMobileClient.getInstance().configuration != null) {
            downloadWithTransferUtility(ctx)
        } else {
            AWSMobileClient.getInstance().initialize(
                ctx,
                object : Callback<UserStateDetails> {
                    override fun onResult(result: UserStateDetails?) {
                        // Called asynchronously once initialization succeeds, so the download
                        // begins after the constructor has returned.
                        downloadWithTransferUtility(ctx)
                    }

                    override fun onError(e: java.lang.Exception?) {
                        e?.printStackTrace()
                    }
                }
            )
        }
    }

    private fun downloadWithTransferUtility(ctx: Context) {
        // Checked before the dialog is shown, so returning here leaves no dialog to dismiss.
        if (!WebServiceUtility.isNetworkAvailable(DDDispatchApp.getAppInstance())) {
            DDDispatchApp.getAppInstance().mCurrentTopActivity.manageApiError(APIError.NO_NETWORK)
            return
        }
        DDDispatchApp.getAppInstance().mCurrentTopActivity.showProgressDialog()
        // Sets up the library's network-loss handling before the TransferUtility is built.
        TransferNetworkLossHandler.getInstance(
            ctx
        )
        val transferUtility =
            TransferUtility.builder()
                .context(ctx)
                .awsConfiguration(AWSMobileClient.getInstance().configuration)
                .s3Client(
                    // Credentials come from the identity pool of the initialized client, not from
                    // a key kept in the app.
                    AmazonS3Client(
                        AWSMobileClient.getInstance(),
                        Region.getRegion(ctx.getString(R.string.awsregion))
                    )
                )
                .build()
        val dir = File(ctx.getFilesDir(), "DDImages")
        // For fileName "a.pdf" the target is files/DDImages/a.pdf. The same string is also used as
        // the object key.
        val downLoadFile = File(dir.path + "/" + fileName)
        val downloadObserver =
            transferUtility.download(
                "fb.foreman",
                fileName,
                downLoadFile
            )
        downloadObserver.setTransferListener(object : TransferListener {
            override fun onError(id: Int, e: Exception) {
                e.printStackTrace()
                DDDispatchApp.getAppInstance().mCurrentTopActivity.dismissProgressDialog()
            }

            override fun onProgressChanged(id: Int, bytesCurrent: Long, bytesTotal: Long) {}
            // Only COMPLETED opens the file; other states are ignored here.
            override fun onStateChanged(id: Int, newState: TransferState) {
                if (TransferState.COMPLETED == newState) downLoaded(downLoadFile, ctx)
            }
        })
        // The transfer may already be complete before the listener is attached
        if (TransferState.COMPLETED == downloadObserver.state) downLoaded(downLoadFile, ctx)
    }

    private fun downLoaded(file: File?, ctx: Context) {
        // Dismissed first, so the dialog closes even when the file is missing or no viewer exists.
        DDDispatchApp.getAppInstance().mCurrentTopActivity.dismissProgressDialog()
        if (file != null && file.exists()) {
            val intent = Intent(Intent.ACTION_VIEW)
            intent.flags = Intent.FLAG_ACTIVITY_CLEAR_TOP
            // The authority must match a FileProvider declared for the app, with a path covering
            // DDImages, or this call throws.
            val fileUri = FileProvider.getUriForFile(
                ctx,
                ctx.packageName + ".fileprovider",
                file
            )
            // The type is always PDF, whatever the file's extension.
            val mimeType = "application/pdf"
            intent.setDataAndType(fileUri, mimeType)
            // If no app can view PDFs, nothing is opened and no message is shown.
            if (intent.resolveActivity(ctx.packageManager) != null) {
                // The flags are distinct bits, so adding them equals OR-ing them. They let the
                // viewer access the content URI.
                intent.addFlags(
                    Intent.FLAG_GRANT_READ_URI_PERMISSION +
                            Intent.FLAG_GRANT_WRITE_URI_PERMISSION
                )
                ctx.startActivity(intent)
            }
        }
    }
}

/*
 * Decides from a DDUpdateBean whether to force, offer or skip an app update, and then carries out
 * the chosen update. checkForUpdates stores two caller callbacks and picks a dialog. The dialog's
 * update button either opens a store page, or downloads the APK off the main thread, checks its
 * package name and signatures against the installed app, and starts the system installer.
 * Declining or a failed download ends in a stored callback: appIsObsolete for a forced update and
 * updateIsNotNeeded otherwise. The context must be non-null, and for the download path it must be
 * a DDBaseActivity.
 */
package com.solnofen.dddispatch.utilities

import android.app.AlertDialog
import android.content.ActivityNotFoundException
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.net.Uri
import android.os.Build
import androidx.core.content.FileProvider
import com.solnofen.dddispatch.R
import com.solnofen.dddispatch.activities.DDBaseActivity
import com.solnofen.dddispatch.webservice.app.responsebeans.DDUpdateBean
import java.io.DataInputStream
import java.io.DataOutputStream
import java.io.File
import java.io.FileOutputStream
import java.io.IOException
import java.net.URL
import java.net.URLConnection
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

/**
 * Shows an update prompt based on the given update info and either opens the store
 * or downloads and installs the new APK.
 */
class DDAppUpdateManager(private val updateBean: DDUpdateBean?, private val context: Context?) {

    companion object{
        private val MARKET_URL = "market://details?id="
        private val PLAY_URL = "https://play.google.com/store/apps/details?id="
    }

    /**
     * Both callbacks are kept in fields because dialog buttons and the download coroutine call
     * them later. They stay no-ops until checkForUpdates runs.
     */
    private var appIsObsolete: () -> Unit = {}
    private var updateIsNotNeeded: () -> Unit = {}


    fun checkForUpdates(appIsObsolete: () -> Unit,
                        updateIsNotNeeded: () -> Unit) {
        this.appIsObsolete = appIsObsolete
        this.updateIsNotNeeded = updateIsNotNeeded
        // A null bean is treated as "nothing to do", and this early return is what makes the later
        // updateBean!! accesses hold.
        if(updateBean == null) {
            updateIsNotNeeded()
            return
        }
        // A forced update takes precedence over a prompt. If neither flag is "Y", no update is
        // needed.
        if (isAnyMandatoryUpdateAvailable()){
            showForceUpdateDialog()
        } else if (isAnyNewUpdateAvailable()) {
            showUpdateDialog()
        } else {
            updateIsNotNeeded()
        }
    }

    private fun isAnyMandatoryUpdateAvailable(): Boolean {
        return updateBean!!.forceupdate == "Y"
    }

    private fun isAnyNewUpdateAvailable(): Boolean {
        return updateBean!!.promptupdate == "Y"
    }

    private fun showForceUpdateDialog() {
        val builder = buildUpdateDialog(context!!.getString(R.string.old_app))
        // On a forced update, declining reports the app as obsolete rather than letting it
        // continue.
        builder.setNegativeButton(context!!.getString(R.string.no_thanks)) { dialog, _ ->
            dialog.cancel()
            appIsObsolete()
        }
        builder.create().show()
    }

    private fun showUpdateDialog() {
        val builder = buildUpdateDialog(context!!.getString(R.string.update_app))
        // For an optional update, declining is reported the same way as having no update at all.
        builder.setNegativeButton(context!!.getString(R.string.no_thanks)) { dialog, _ ->
            dialog.cancel()
            updateIsNotNeeded()
        }
        builder.create().show()
    }

    private fun buildUpdateDialog(msg:String?): AlertDialog.Builder {
        val builder = AlertDialog.Builder(context)
        // The dialog cannot be dismissed with back or an outside tap, so one of its two buttons
        // always decides the outcome.
        builder.setCancelable(false)
        msg?.let {
            builder.setMessage(msg)
        }

        builder.setPositiveButton(context!!.getString(R.string.update)) { _, _ ->
            if(updateBean?.isplaystorerelease.equals("Y")){
                updateFromPlayStore()
            }else {
                getNewApk()
            }
        }
        return builder
    }

    private fun getNewApk() {

        // The coroutine starts on Main so the progress dialog and the later dialogs run on the UI
        // thread. Only the download is moved to IO. A context that is not a DDBaseActivity fails
        // at the cast.
        CoroutineScope(Dispatchers.Main).launch {

            (context as DDBaseActivity).showProgressDialog()
            val apkFile = withContext(Dispatchers.IO){
                downloadFile(
                    updateBean?.url
                )
            }
            (context as DDBaseActivity).dismissProgressDialog()
            // The installer is started only for a file that downloaded, exists and passes the
            // signature check. A failure on any of these falls through to the mandatory check.
            if (apkFile != null && apkFile.exists() && isSignedLikeThisApp(apkFile)){
                install(apkFile)
            } else if (isAnyMandatoryUpdateAvailable()) {
                // The failure dialog reports obsolescence only when it is cancelled. No callback
                // runs before then.
                context.showDialogOk(null, context.getString(R.string.app_update_failed)).setOnCancelListener {
                    appIsObsolete()
                }
            } else {
                updateIsNotNeeded()
            }
        }
    }

    @Suppress("DEPRECATION")
    private fun isSignedLikeThisApp(apkFile: File): Boolean {
        val ctx = context ?: return false
        val pm = ctx.packageManager
        // Each of the early returns yields false: an unparsable archive, a different package name,
        // or missing signature arrays.
        val archive = pm.getPackageArchiveInfo(apkFile.path, PackageManager.GET_SIGNATURES) ?: return false
        if (archive.packageName != ctx.packageName) return false
        val installed = pm.getPackageInfo(ctx.packageName, PackageManager.GET_SIGNATURES)
        val archiveSigs = archive.signatures ?: return false
        val installedSigs = installed.signatures ?: return false
        // Comparing as sets ignores order and duplicates. For example, archive {A} against
        // installed {A} passes, while archive {A, B} against installed {A} fails. An empty archive
        // array fails even if the installed one is also empty.
        return archiveSigs.isNotEmpty() && archiveSigs.toSet() == installedSigs.toSet()
    }

    private fun install(apkFile: File) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N){
            // From N onward the file is exposed through a FileProvider content URI with a read
            // grant. The intent is started only if some activity resolves it, otherwise nothing
            // happens and no callback runs.
            val uriFromFile = FileProvider.getUriForFile(context!!, "com.solnofen.dddispatch.fileprovider", apkFile)
            val intent = Intent(Intent.ACTION_INSTALL_PACKAGE)
            intent.data = uriFromFile
            intent.flags = Intent.FLAG_GRANT_READ_URI_PERMISSION
            if (context?.packageManager?.let { intent.resolveActivity(it) } != null) {
                context?.startActivity(intent)
            }
        } else {
            // Below N a plain file URI is used, with the package-archive MIME type, so the
            // installer recognises it.
            val intent = Intent(Intent.ACTION_VIEW)
            val uriFromFile = Uri.fromFile(apkFile)
            intent.setDataAndType(uriFromFile, "application/vnd.android.package-archive")
            intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK
            context?.startActivity(intent)
        }
    }

    private fun downloadFile(url:String?): File?{
        url ?: return null
        var file: File? = null
        var mFileOutputStream: FileOutputStream
        // The APK goes into a DDImages folder under the app's external files directory. The
        // timestamp in the name gives each download its own file.
        file = File(context?.getExternalFilesDir(""), "DDImages")
        DDUtility.deleteAndCreateDirectory(file.path)
        file = File(file.path + "/dd_new_" + System.currentTimeMillis() + ".apk")
        try {
            val mURL = URL(url)
            val mConnection: URLConnection = mURL.openConnection()
            val mLength = mConnection.contentLength
            val mDataInputStream = DataInputStream(mURL.openStream())
            // The buffer is sized from Content-Length. If the stream ends early, readFully throws
            // EOFException, which the catch turns into a null result. Without a length (-1) the
            // stream is read to its end.
            val mData = if (mLength < 0) mDataInputStream.readBytes() else ByteArray(mLength)
            if (mLength >= 0) mDataInputStream.readFully(mData)
            mDataInputStream.close()

            // Writing starts only after the whole body is in memory, so a read failure leaves no
            // partial file. Any IOException from opening, reading or writing makes the result
            // null.
            mFileOutputStream = FileOutputStream(file)

            // Creating a Stream to write to file.
            val mDataOutputStream: DataOutputStream = DataOutputStream(mFileOutputStream)

            // Saving the file to mobile.
            mDataOutputStream.write(mData)
            mDataOutputStream.flush()
            mDataOutputStream.close()
        } catch (e: IOException) {
            file = null
        }
        return file
    }

    private fun updateFromPlayStore(){
        val appPackageName = context!!.getPackageName() // getPackageName() from Context or Activity object
        try {
            // The store URI is the bean's url with the package name appended. If no activity can
            // handle it, the fixed web store URL with the same package name is tried instead.
            context!!.startActivity(Intent(Intent.ACTION_VIEW, Uri.parse("${updateBean?.url}$appPackageName")))
        } catch (anfe: ActivityNotFoundException) {
            context!!.startActivity(
                Intent(
                    Intent.ACTION_VIEW,
                    Uri.parse(PLAY_URL + appPackageName)
                )
            )
        }
    }



}

/*
 * Runs as an IntentService that zips the log directory and uploads the archive, but only while the
 * "file_enable" preference is true. uploadFile is the entry point: it checks that flag and a
 * static in-progress flag, then restarts the service with the log path. onHandleIntent calls
 * startUpload, which stops unless a path, a session, a network connection and a profile are all
 * available. On return code 0 the directory is recreated empty and "file_enable" is set to false,
 * so further calls do nothing until the flag is set again.
 */
package com.solnofen.dddispatch.services;

import android.app.IntentService;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.solnofen.dddispatch.app.DDDispatchApp;
import com.solnofen.dddispatch.utilities.DDUtility;
import com.solnofen.dddispatch.utilities.ZipUtilityKt;
import com.solnofen.dddispatch.webservice.app.apis.DDFBFileUploadApi;
import com.solnofen.dddispatch.webservice.app.requestbeans.DDFileUploadRequest;
import com.solnofen.dddispatch.webservice.app.responsebeans.DDBaseResponseBean;
import com.solnofen.dddispatch.webservice.baseapi.APIError;
import com.solnofen.dddispatch.webservice.baseapi.WebServiceUtility;

import java.io.File;
import java.util.Arrays;
import java.util.List;

public class DDFileUploadService extends IntentService {
    private static final String ACTION_UPLOAD = "com.solnofen.dddispatch.services.action.upload";

    private static final String EXTRA_PATH = "com.solnofen.dddispatch.services.extra.PARAM1";
    /**
     * Static, so it is shared by every service instance in the process, and it is not persisted.
     * It is set just before the request and cleared in the callback or when there is nothing to
     * zip.
     */
    private static boolean uploadIscalled;

    public DDFileUploadService() {
        super("DDFileUploadService");
    }

    public static void uploadFile(Context context, String path) {

        final boolean enableFile = DDUtility.readFromBooleanSharedPreferences(context, "file_enable");
        if (!enableFile || uploadIscalled) {
            return;
        }
        Intent intent = new Intent(context, DDFileUploadService.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.setAction(ACTION_UPLOAD);
        intent.putExtra(EXTRA_PATH, path);

        // Any running instance is stopped before the new intent is delivered.
        context.stopService(intent);
        context.startService(intent);
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        if (intent != null) {
            final String action = intent.getAction();
            if (ACTION_UPLOAD.equals(action)) {
                final String path = intent.getStringExtra(EXTRA_PATH);
                startUpload(path);
            }
        }
    }


    private void startUpload(String path) {

        // Each failed precondition stops the service without touching uploadIscalled.
        if (path == null) {
            stopSelf();
            return;
        }
        if (DDDispatchApp.getAppInstance().getSession() == null) {
            stopSelf();
            return;
        }

        if (WebServiceUtility.isProperNetworkAvailable(getApplicationContext()) != APIError.NONE) {
            stopSelf();
            return;
        }

        if (DDDispatchApp.getAppInstance().profileBean == null) {
            stopSelf();
            return;
        }
        uploadIscalled = true;
        DDFileUploadRequest fileRequest = new DDFileUploadRequest(DDDispatchApp.getAppInstance().profileBean.empid);
        fileRequest.sessid = DDDispatchApp.getAppInstance().getSession();
        // Example: a profile name "first last" gives "first_last_" followed by the current
        // milliseconds and ".zip".
        fileRequest.filename = DDDispatchApp.getAppInstance().profileBean.getName().replaceAll(" ", "_") + "_" + System.currentTimeMillis() + ".zip";
        String file = getZipFile(fileRequest.filename);
        // An empty path means the log directory listed no files, so the flag is reset and nothing
        // is sent.
        if (file.length() <= 0) {
            uploadIscalled = false;
            stopSelf();
            return;
        }
        new DDFBFileUploadApi(file).performRequest(fileRequest, (bean, error) -> {
            // The flag is cleared on every result. Only return code 0 deletes the logs and
            // disables uploads; any other outcome keeps both, so a later uploadFile call retries.
            uploadIscalled = false;
            if (error == APIError.NONE) {
                DDBaseResponseBean responseBean = (DDBaseResponseBean) bean;
                if (responseBean.returnCode == 0) {
                    //delete files
                    DDUtility.deleteAndCreateDirectory(path);

                    //writing into shared pref as false
                    DDUtility.writeToSharedPreferences(getApplicationContext(), "file_enable", false);
                    stopSelf();
                    return;
                }
            }
        });
    }

    /**
     * Creates the log directory if it is missing, then zips every entry it lists into a file whose
     * path is getDirectory() joined directly with filename. It returns that path, or "" when the
     * directory is empty.
     */
    private String getZipFile(String filename) {
        File logsDirectoryFile = new File(DDUtility.getLogDirectory());
        if (!logsDirectoryFile.exists()) {
            boolean isDirectoryCreated = logsDirectoryFile.mkdirs();

            if (!isDirectoryCreated) {
                Log.e("Error", "Error while creating logs directory");
            }
        }
        List<File> listFiles = Arrays.asList(new File(DDUtility.getLogDirectory()).listFiles());
        if (listFiles.size() > 0) {
            File zipFile = new File(DDUtility.getDirectory() + filename);
            ZipUtilityKt.zip(zipFile, listFiles);
            return zipFile.getPath();
        } else {
            return "";
        }
    }
}

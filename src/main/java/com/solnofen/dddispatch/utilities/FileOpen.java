/*
 * Downloads the file at a URL into files/DDImages on the shared WebServiceThreadPool worker, then,
 * on the main thread, offers it to an ACTION_VIEW activity. The file is passed as a FileProvider
 * content URI with read permission granted. The local name is the URL's last path segment, so a
 * later download with the same name overwrites the earlier file. The type argument is a file
 * extension that MimeTypeMap turns into a MIME type.
 */
package com.solnofen.dddispatch.utilities;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.webkit.MimeTypeMap;

import androidx.core.content.FileProvider;

import com.solnofen.dddispatch.webservice.baseapi.WebServiceThreadPool;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;

/**
 * Opens an attachment in a viewer app: the file is downloaded to files/DDImages and handed on
 * through the FileProvider, as the freight-bill PDFs are.
 */
public class FileOpen {

    public void openFile(Context context, String url, String type) {
        File dir = new File(context.getFilesDir(), "DDImages");
        // Resolved on the calling thread, before the task is queued behind any API calls on the
        // single worker.
        File file = new File(dir, Uri.parse(url).getLastPathSegment());
        WebServiceThreadPool.getSharedInstance().submit(() -> {
            boolean loaded = false;
            try {
                // The result is not checked; if the folder can't be made, FileOutputStream throws
                // and the catch below ends the task.
                dir.mkdirs();
                try (InputStream in = new URL(url).openStream(); OutputStream out = new FileOutputStream(file)) {
                    byte[] buffer = new byte[8192];
                    int read;
                    while ((read = in.read(buffer)) != -1) {
                        out.write(buffer, 0, read);
                    }
                }
                // Set only after both streams closed without an exception, so a partial download
                // is never opened.
                loaded = true;
            } catch (Exception e) {
                e.printStackTrace();
            }
            if (loaded) {
                // Posted to the main looper because starting an activity belongs on the UI thread.
                new Handler(Looper.getMainLooper()).post(() -> view(context, file, type));
            }
        });
    }

    private void view(Context context, File file, String type) {
        Intent intent = new Intent(Intent.ACTION_VIEW);
        Uri fileUri = FileProvider.getUriForFile(context, context.getPackageName() + ".fileprovider", file);
        // For example, "pdf" maps to "application/pdf"; an unknown extension gives a null type.
        intent.setDataAndType(fileUri, MimeTypeMap.getSingleton().getMimeTypeFromExtension(type));
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        // With no app able to view the file, nothing is started and nothing is shown.
        if (intent.resolveActivity(context.getPackageManager()) != null) {
            context.startActivity(intent);
        }
    }
}

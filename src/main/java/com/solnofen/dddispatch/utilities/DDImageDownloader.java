/*
 * Fetches an image for an ImageView on an AsyncTask. inTo stores the target and starts a task; the
 * background step decodes a cached copy or downloads into that cache file, and the main-thread
 * step sets the bitmap and reports to the callback. Decoding downsamples the image against the
 * screen size and retries with coarser sampling when memory runs out. The outer fields are shared
 * by every inTo call on one instance. Each task copies the view reference and callback when it is
 * created, but reads mContext and isCircle from the outer object while it runs.
 */
package com.solnofen.dddispatch.utilities;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.os.AsyncTask;
import android.widget.ImageView;

import com.solnofen.dddispatch.R;
import com.solnofen.dddispatch.app.DDDispatchApp;
import com.solnofen.dddispatch.webservice.baseapi.BaseAPIConstants;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.lang.ref.WeakReference;
import java.net.URL;
import java.net.URLConnection;

/**
 * Loads an image from a URL into an ImageView and caches the downloaded file under DIR_CAM. Each
 * task keeps the target and callback that were set when it started.
 */
public class DDImageDownloader {
    /**
     * Each inTo call sets these fields, and the task created right after that call reads them.
     */
    private WeakReference<ImageView> mImageViewWeakReference;
    private Context mContext;
    private ImageCallback mCallBack;
    private boolean isCircle;


    /**
     * The view must be non-null, because its application context is taken and stored in mContext.
     */
    public void inTo(ImageView imageView, String url, ImageCallback imageCallback) {
        mImageViewWeakReference = new WeakReference<>(imageView);
        mContext = imageView.getContext().getApplicationContext();
        mCallBack = imageCallback;
        new DownloadImageAsync().execute(url);
    }

    /**
     * This overload sets no callback, so the task it starts copies whatever mCallBack an earlier
     * call on this instance left, or null.
     */
    public void inTo(ImageView imageView, String url, boolean isCircular) {
        mImageViewWeakReference = new WeakReference<>(imageView);
        mContext = imageView.getContext().getApplicationContext();
        new DownloadImageAsync().execute(url);
        isCircle = isCircular;
    }

    private class DownloadImageAsync extends AsyncTask<String, Void, Bitmap> {
        /**
         * This is copied when the task is constructed, so a later inTo on the same downloader does
         * not redirect a task that is already running.
         */
        private final WeakReference<ImageView> mImageViewWeakReference = DDImageDownloader.this.mImageViewWeakReference;
        private final ImageCallback mCallBack = DDImageDownloader.this.mCallBack;

        @Override
        protected Bitmap doInBackground(String... urls) {
            // This falls back to the application instance because decodeFile reads resources and
            // the display size through mContext.
            if (mContext == null)
                mContext = DDDispatchApp.getAppInstance();

            File dir = new File(DDUtility.getDirectory(), DDConstants.DIR_CAM);
            DDUtility.deleteAndCreateDirectorySizeMoreThan50(dir.getPath());
            // The cache file name is the decimal hashCode of the URL, so the same URL maps to the
            // same file. A cached file is reused only if it decodes to a bitmap wider than 10
            // pixels; otherwise the image is downloaded again over that file.
            File file = new File(dir, "" + urls[0].hashCode());
            if (file.exists()) {
                Bitmap bitmap = decodeFile(file);
                if (bitmap != null && bitmap.getWidth() > 10)
                    return bitmap;
            }

            try {
                // The empty file is created before the download. If creation throws an
                // IOException, it is only printed and the download still runs.
                file.createNewFile();
            } catch (IOException e) {
                e.printStackTrace();
            }

            // A failed or partial download is deleted, so nothing is decoded or cached from it.
            return getBitmapOnlineWithAuth(urls[0], file);
        }

        private Bitmap getBitmapOnlineWithAuth(String imgUrl, File destFile) {
            InputStream is = null;
            FileOutputStream os = null;
            try {

                URL url = new URL(imgUrl);
                URLConnection connection = url.openConnection();
                // Both timeouts use the same constant, so a stalled connect or a stalled read
                // fails with an IOException after that time.
                connection.setConnectTimeout(BaseAPIConstants.TIME_OUT_IN_MILLI_SECONDS);
                connection.setReadTimeout(BaseAPIConstants.TIME_OUT_IN_MILLI_SECONDS);
                connection.connect();

                // download the file
                is = new BufferedInputStream(connection.getInputStream());
                os = new FileOutputStream(destFile);

                // The response body is copied in 512-byte chunks straight into the cache file.
                byte data[] = new byte[512];
                int count;
                while ((count = is.read(data)) != -1) {
                    os.write(data, 0, count);

                }
            } catch (IOException e) {
                e.printStackTrace();
                // With the file deleted, decodeFile below cannot open it and returns null, so
                // onPostExecute reports failure.
                destFile.delete();
            } catch (OutOfMemoryError ignore) {

            } finally {
                try {
                    if (is != null) {
                        is.close();
                    }

                    if (os != null) {
                        os.flush();
                        os.close();
                    }
                } catch (IOException ignored) {

                }
            }
            return decodeFile(destFile);

        }

        private Bitmap decodeFile(File file) {
            try {
                // Decode image size
                BitmapFactory.Options options = new BitmapFactory.Options();
                // This bounds-only pass fills outWidth and outHeight without allocating pixels. If
                // the header cannot be read, both are -1, the loop below breaks at once and scale
                // stays 1.
                options.inJustDecodeBounds = true;
                options.inSampleSize = 1;

                FileInputStream inputStream = new FileInputStream(file);
                BitmapFactory.decodeStream(inputStream, null, options);
                closeStream(inputStream);

                int width_tmp = options.outWidth, height_tmp = options.outHeight;
                int widthDisp = mContext.getResources().getDisplayMetrics().widthPixels;
                int heightDisp = mContext.getResources().getDisplayMetrics().heightPixels;

                int scale = 1;
                // The loop halves both sides until half of each side is under the display size,
                // doubling scale each time. For example, a 4000x3000 image on a 1080x1920 screen
                // stops at 2000x1500 with scale 2.
                while (true) {
                    if (width_tmp / 2 < widthDisp && height_tmp / 2 < heightDisp)
                        break;
                    width_tmp /= 2;
                    height_tmp /= 2;
                    scale *= 2;
                }

                // This adds one more halving on screens under 2048 on both sides when a side is
                // still over 2048. For example, a 4200x100 image on a 1200x1900 screen leaves the
                // loop at 2100x50 with scale 2, then moves to scale 4.
                if (widthDisp < 2048 && heightDisp < 2048 && (width_tmp > 2048 || height_tmp > 2048))
                    scale *= 2;

                // Decode with inSampleSize
                BitmapFactory.Options sampleOptions = new BitmapFactory.Options();
                sampleOptions.inSampleSize = scale;
                sampleOptions.inMutable = true;
                return loadBitmap(file, sampleOptions);
            } catch (FileNotFoundException e) {
            }
            return null;
        }

        private void closeStream(FileInputStream inputStream) {
            if (inputStream != null) {
                try {
                    inputStream.close();
                } catch (IOException e) {
                }
            }
        }

        private Bitmap loadBitmap(File file, BitmapFactory.Options options) {
            FileInputStream inputStream = null;
            // Retries with a doubled sample size until the bitmap can be decoded
            while (true) {
                Bitmap bitmap = null;
                try {
                    // A missing file leaves inputStream null; decodeStream then gives a null
                    // bitmap, and the null checks below skip rotation and cropping.
                    if (file != null && file.exists())
                        inputStream = new FileInputStream(file);

                    bitmap = BitmapFactory.decodeStream(inputStream, null, options);
                    if (inputStream != null) {
                        try {
                            inputStream.close();
                            inputStream = null;
                        } catch (IOException ignored) {
                        }
                    }
                    // The angle is read from the file rather than from the decoded bitmap, so it
                    // is fetched after the stream is closed.
                    int rotationAngle = DDUtility.getImageOrientationAngle(file);

                    if (bitmap != null && rotationAngle > 0) {
                        Matrix matrix = new Matrix();
                        matrix.postRotate(rotationAngle);
                        bitmap = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(),
                                matrix, true);
                    }

                    if (bitmap != null && isCircle) {
                        // The crop size is the margin_40 dimension in pixels, truncated to a whole
                        // number by the int cast.
                        bitmap = DDUtility.createCircularImage(bitmap, (int) mContext.getResources().getDimension(R.dimen.margin_40));
                    }
                    return bitmap;
                } catch (OutOfMemoryError e) {
                    System.gc();
                    // Doubling the sample size quarters the pixel count. For example, going from 2
                    // to 4 turns a 2000x1500 decode of a 4000x3000 image into 1000x750.
                    options.inSampleSize = options.inSampleSize * 2;
                } catch (FileNotFoundException e) {
                    options.inSampleSize = options.inSampleSize * 2;
                } finally {
                    // This closes a stream left open when decoding threw before the close above.
                    closeStream(inputStream);
                }
            }
        }

        @Override
        protected void onPostExecute(Bitmap bitmap) {
            super.onPostExecute(bitmap);
            // This runs on the main thread. When a callback is set, success is reported only if a
            // bitmap exists and the view is still alive; otherwise failed is reported.
            if (mImageViewWeakReference != null && bitmap != null) {
                ImageView imageView = mImageViewWeakReference.get();
                if (null != imageView) {
                    imageView.setImageBitmap(bitmap);
                    if (mCallBack != null)
                        mCallBack.success();
                } else if (mCallBack != null) {
                    mCallBack.failed();
                }

            } else if (mCallBack != null) {
                mCallBack.failed();
            }
        }
    }

    /**
     * For each task that has a callback, exactly one of these two methods is called, on the main
     * thread.
     */
    public interface ImageCallback {
        void success();

        void failed();
    }


}

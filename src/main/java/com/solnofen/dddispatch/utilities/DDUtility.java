/*
 * Static helpers for the dispatch app: typed reads and writes on the default shared preferences,
 * conversion of date strings between patterns, bitmap shaping, maintenance of the log folder,
 * notifications, permission and location checks, and the start, stop and cached-upload work of the
 * location services. The "is_shift_on" preference links several of them: callScheduleDispatcher
 * reads it to decide whether to start tracking, cancelScheduledJobs clears it, and
 * isUserTrackEnabled reports it. Locations that could not be sent are stored by writeLocDataInDB
 * and uploaded by checkOldLocDataIsForSync, which uses the isCachedServiceCalled flag on the app
 * instance so that only one upload runs at a time. The date parsers pass their input through
 * fractionInMillis first, so six-digit fractions from the server parse correctly.
 */
package com.solnofen.dddispatch.utilities;

import android.Manifest;
import android.app.ActivityManager;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.location.LocationManager;
import android.media.ExifInterface;
import android.media.RingtoneManager;
import android.media.ThumbnailUtils;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.text.Html;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.format.DateUtils;
import android.util.Log;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

import androidx.core.app.ActivityCompat;
import androidx.core.app.NotificationCompat;
import androidx.core.content.ContextCompat;
import androidx.core.location.LocationManagerCompat;

import com.solnofen.dddispatch.R;
import com.solnofen.dddispatch.app.DDDispatchApp;
import com.solnofen.dddispatch.location.DDLocationBaseService;
import com.solnofen.dddispatch.location.DDLocationIntentService;
import com.solnofen.dddispatch.location.DDLocationManagerService;
import com.solnofen.dddispatch.webservice.app.apis.DDAddCachedEmpLocationsApi;
import com.solnofen.dddispatch.webservice.app.requestbeans.DDAddLocRequest;
import com.solnofen.dddispatch.webservice.app.requestbeans.DDCachedEmpLocationRequest;
import com.solnofen.dddispatch.webservice.app.responsebeans.DDBaseResponseBean;
import com.solnofen.dddispatch.webservice.baseapi.APIError;
import com.solnofen.dddispatch.webservice.baseapi.WebServiceUtility;
import com.google.android.gms.maps.model.BitmapDescriptor;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.firebase.messaging.RemoteMessage;

import java.io.File;
import java.io.IOException;
import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.TimeUnit;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Every member is static and the class keeps no fields; shared state lives in the default
 * preferences file and on the DDDispatchApp instance.
 */
public class DDUtility {

    // Write string value into shared preferences
    public static void writeToSharedPreferences(Context con, String key, String value) {
        // apply() updates the in-memory preferences at once and writes to disk in the background,
        // so a read made right after this call in the same process already sees the new value.
        SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(con);
        SharedPreferences.Editor edit = sharedPreferences.edit();
        edit.putString(key, value);
        edit.apply();
    }

    // Write int value into shared preferences
    public static void writeToSharedPreferences(Context con, String key, int value) {
        SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(con);
        SharedPreferences.Editor edit = sharedPreferences.edit();
        edit.putInt(key, value);
        edit.apply();
    }

    // Write boolean value into shared preferences
    public static void writeToSharedPreferences(Context con, String key, boolean value) {
        SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(con);
        SharedPreferences.Editor edit = sharedPreferences.edit();
        edit.putBoolean(key, value);
        edit.apply();
    }

    // Read string value from shared preferences
    public static String readFromSharedPreferences(Context con, String key) {
        String value;
        SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(con);
        // A missing key gives null. A key stored under another type throws ClassCastException, and
        // getLangType depends on that.
        value = sharedPreferences.getString(key, null);
        return value;
    }

    // Read integer value from shared preferences
    public static int readIntSharedPreferences(Context con, String key) {
        int value = 0;
        SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(con);
        // A missing key gives 0, so a stored 0 and a missing key look the same; for "THRESHOLD" in
        // checkOldLocDataIsForSync both mean a cutoff of zero hours.
        value = sharedPreferences.getInt(key, 0);
        return value;
    }

    // Read boolean value from shared preferences
    public static boolean readFromBooleanSharedPreferences(Context con, String key) {
        boolean value;
        SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(con);
        // A missing key gives false, so "is_shift_on", "enableoldimp" and "loc_off_alert" count as
        // off until something writes them.
        value = sharedPreferences.getBoolean(key, false);
        return value;
    }


    // Clear all values stored in shared preferences
    public static void clearData(Context con) {
        SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(con);
        SharedPreferences.Editor edit = sharedPreferences.edit();
        // Removes every key, including "lan_", "is_shift_on" and "extradata"; afterwards
        // getLangType returns "en", tracking counts as off and the location frequency reads as 0.
        edit.clear();
        edit.apply();
    }

    public static void removeKeyFromSharedPrefs(Context con, String key) {
        SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(con);
        SharedPreferences.Editor edit = sharedPreferences.edit();
        // getLangType uses this to drop a boolean entry before it stores a string under the same
        // key.
        edit.remove(key);
        edit.apply();
    }

    /**
     * Maps the stored language code to a locale tag: "1" gives "es", "2" gives "pa", and any other
     * value, including a missing key, gives "en".
     */
    public static String getLangType(Context context) {
        String lang = "0";
        String langStr;
        try {
            // Throws ClassCastException when "lan_" was saved as a boolean; the catch block
            // converts that value to a string.
            langStr = DDUtility.readFromSharedPreferences(context, "lan_");
        } catch (ClassCastException e) {
            // Value is stored as a boolean; convert it to a string value
            if (DDUtility.readFromBooleanSharedPreferences(context, "lan_"))
                langStr = "1";
            else
                langStr = "0";
            // After this rewrite the key holds a string, so later calls read it normally; for
            // example a stored true becomes "1" and maps to "es".
            DDUtility.removeKeyFromSharedPrefs(context, "lan_");
            DDUtility.writeToSharedPreferences(context, "lan_", langStr);
        }
        // langStr is null only when the key was never written; lang then stays "0", which maps to
        // "en".
        if (langStr != null)
            lang = langStr;

         String appLangString = "en";
        switch (lang) {
            case "1":
                appLangString = "es";
                break;
            case "2":
                appLangString = "pa";
                break;
        }

        return appLangString;
    }

        /**
         * This method convert date in particular format of string
         *
         * @param strDate     - The string date
         * @param fromPattern - From date format
         * @param toPattern   - To date format
         * @return - return date in string
         */
    public static String changeDateFormat(String strDate, String fromPattern, String toPattern) {
            // Returns null when strDate is null or fails to parse, because the exception is caught
            // here. For example, "05-Mar-24" read with "dd-MMM-yy" and written with "MMddyy" gives
            // "030524". Locale.US keeps English month names whatever the device language.
            String strReturnDate = null;
            SimpleDateFormat dateFormat = new SimpleDateFormat(fromPattern, Locale.US);
            Date date;
            try {
                if (strDate != null) {
                    date = dateFormat.parse(fractionInMillis(strDate, fromPattern));
                    SimpleDateFormat formatter = new SimpleDateFormat(toPattern, Locale.US);
                    strReturnDate = formatter.format(date);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            return strReturnDate;
        }

    /**
     * For a pattern with six fraction digits (SSSSSS), the server's microseconds: only the first
     * three, the milliseconds, are kept, so ".123456" is read as 123 ms.
     */
    private static String fractionInMillis(String time, String pattern) {
        // SimpleDateFormat reads S letters as a count of milliseconds, whatever the number of
        // letters, so an untrimmed "123456" would add about two minutes. Only the first dot
        // followed by six digits is shortened, and patterns without SSSSSS pass the string through
        // unchanged.
        return pattern.contains("SSSSSS") ? time.replaceFirst("(\\.\\d{3})\\d{3}", "$1") : time;
    }

    /**
     * Returns the first time minus the second time in milliseconds, so the result is positive when
     * strDate1 is later. For "10:30" and "10:00" with "HH:mm" it returns 1800000. If either string
     * fails to parse it returns 0, which cannot be told apart from equal times.
     */
    public static long getTimeDifference(String strDate1, String strDate2, String toPattern) {
        long diff = 0;
        SimpleDateFormat dateFormat = new SimpleDateFormat(toPattern, Locale.US);
        Date date1;
        Date date2;

        try {
            date1 = dateFormat.parse(strDate1);
            date2 = dateFormat.parse(strDate2);
            diff = date1.getTime() - date2.getTime();
        }catch (Exception e) {
            e.printStackTrace();
        }

        return diff;
    }

    /**
     * Reads "dd-MMM-yy,HHmm", for example the 5th of March at "0930". It moves back one calendar
     * day and returns weekday, month and day ("EEE, MMM dd"), here the 4th. If parsing fails, the
     * input string is returned unchanged.
     */
    public static String formatDateStringForPendingJob(String strDate) {
        try{
            Calendar cal = Calendar.getInstance();
            SimpleDateFormat inputFormat = new SimpleDateFormat("dd-MMM-yy,HHmm",Locale.US);
            cal.setTime(inputFormat.parse(strDate));
            cal.add(Calendar.DATE, -1); // subtract 1 day
            SimpleDateFormat outputFormat = new SimpleDateFormat("EEE, MMM dd",Locale.US);
            strDate = outputFormat.format(cal.getTime());
        }
        catch (Exception e){
            e.printStackTrace();
        }


        return strDate;
    }

     public static boolean isDateAfterToday(String strDate)
    {
        // The parsed date falls at midnight in the device time zone, and no time of day is
        // compared.
        final String OLD_FORMAT = "dd-MMM-yy";
        SimpleDateFormat dateFormat = new SimpleDateFormat(OLD_FORMAT,Locale.US);

        try {

            Date date=dateFormat.parse(strDate);

            Calendar cal = Calendar.getInstance();
            cal.setTime(date);

            Calendar todayCal = Calendar.getInstance();
            // The same-day test is needed because today's midnight is earlier than the current
            // instant, so cal.after alone would return false for today.
            if (cal.get(Calendar.DAY_OF_MONTH) == todayCal.get(Calendar.DAY_OF_MONTH) &&
                    cal.get(Calendar.MONTH) == todayCal.get(Calendar.MONTH) &&
                    cal.get(Calendar.YEAR) == todayCal.get(Calendar.YEAR)) {
                //Today
                return true;

            } else if (cal.after(todayCal)) {
                // date after now
                return true;
            }

        } catch (ParseException e) {
            e.printStackTrace();
        }
        return false;

    }

    /**
     * The image is center-cropped to a square, then scaled into a pixels-by-pixels output with
     * everything outside the inscribed circle transparent. For example, a 300x200 bitmap is
     * cropped to 200x200 and then drawn into a 100x100 circle when pixels is 100.
     */
    public static Bitmap createCircularImage(Bitmap bitmap, int pixels)
    {
        Bitmap squaredImage = makeSquareBitmap(bitmap);

        Bitmap output = Bitmap.createBitmap(pixels, pixels,
                Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(output);

        final Paint paint = new Paint();
        paint.setAntiAlias(true);
        paint.setFilterBitmap(true);
        paint.setDither(true);

        // Fills the new bitmap with fully transparent pixels, so only the circle drawn next
        // carries alpha.
        canvas.drawARGB(0, 0, 0, 0);
        canvas.drawCircle(pixels/2, pixels/2, pixels/2, paint);
        // With SRC_IN, the next draw keeps source pixels only where the destination already has
        // alpha, which means inside the circle just drawn.
        paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));

        // The destination rectangle scales the whole square source to the output size, up or down
        // as needed.
        canvas.drawBitmap(squaredImage, new Rect(0, 0, squaredImage.getWidth(), squaredImage.getHeight()), new
                Rect(0, 0, pixels, pixels), paint);
        return output;
    }


    public static Bitmap makeSquareBitmap(Bitmap bitmap)
    {
        // The shorter side becomes the square's edge; extractThumbnail crops equally from both
        // ends of the longer side.
        int dimension = bitmap.getHeight();
        if (bitmap.getWidth() < bitmap.getHeight())
            dimension = bitmap.getWidth();

        try {
            // If memory runs out, the original non-square bitmap is returned, and
            // createCircularImage then stretches it into the circle.
            bitmap = ThumbnailUtils.extractThumbnail(bitmap, dimension, dimension);
        } catch (OutOfMemoryError e) {
            e.printStackTrace();
        }

        return bitmap;
    }

    /**
     * Only direct children are deleted. A child that is itself a non-empty folder stays, and then
     * the folder itself stays too and is simply kept by the mkdir that follows.
     */
    public static void deleteAndCreateDirectory(String deletePath) {
        File directory = new File((deletePath));
        if (directory.exists() && directory.listFiles() != null) {
            for (File f : directory.listFiles())
                f.delete();
            directory.delete();
        }
        // mkdir creates only the last path element, so the parent must already exist.
        directory.mkdir();
    }

    /**
     * An existing folder is emptied and recreated only when its files total more than 50 MB; a
     * missing folder is created.
     */
    public static void deleteAndCreateDirectorySizeMoreThan50(String folderPath) {
        File directory = new File((folderPath));
        if (directory.exists()) {
            if (!isFolderSizeIsMoreThan50MB(directory)) {
               return;
            }
            else {
                deleteAndCreateDirectory(folderPath);
                return;
            }
        }

        else {
            // mkdir makes one level at a time, so the base folder from getDirectory is created
            // first; this covers a folder one level below it, such as getLogDirectory().
            new File(getDirectory()).mkdir();
            directory.mkdir();
        }
    }

    private static boolean isFolderSizeIsMoreThan50MB(File folder) {
        long length = 0;
        if (folder.listFiles() != null) {
            for (File file : folder.listFiles())
                length += file.length();
        }

        // Adds up the sizes of direct children only and uses whole mebibytes (integer division).
        // 51 MiB (53,477,376 bytes) is over the limit, while 50 MiB plus anything under one more
        // MiB is not.
        return (length / (1024 * 1024)) > 50;
    }

    @SuppressWarnings("deprecation")
        public static Spanned getFromHtml(String val) {
            Spanned result = null;
            if(val != null && val.isEmpty() == false) {

                // FROM_HTML_MODE_LEGACY on API 24 and later gives the same parsing as the
                // one-argument call used below it.
                if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                    result = Html.fromHtml(val, Html.FROM_HTML_MODE_LEGACY);
                } else {
                    result = Html.fromHtml(val);
                }
            } else {
                result = Html.fromHtml("");
            }
            return result;
        }

    /**
     * Stops both location services and clears the shift flag when the user is off shift or freqVal
     * is zero or less. Otherwise it starts the intent-based service and, if enabled, the older one
     * too. A caller passing getLocationRequestFreq() stops tracking whenever "extradata" is
     * missing or not a number.
     */
    public static void callScheduleDispatcher(double freqVal, Context context) {
        boolean isUserOnShift = DDUtility.readFromBooleanSharedPreferences(
                DDDispatchApp.getAppInstance().getApplicationContext(), "is_shift_on");
        if (!isUserOnShift || freqVal <= 0){
            cancelScheduledJobs(context);
        } else {
            writeDataInLogFile("New location ", "Service start command", "location.txt");
            // From Android O, a background app must use startForegroundService, and the started
            // service then has to call startForeground within a few seconds.
            if(android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.O)
                context.startForegroundService(new Intent(context, DDLocationIntentService.class));
            else {
               context.startService(new Intent(context, DDLocationIntentService.class));
            }
            manageOldImpLocationService(context);
        }
    }

    @SuppressWarnings("deprecation")
    private static boolean isMyServiceRunning(Class<?> serviceClass, Context context) {
        ActivityManager manager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        for (ActivityManager.RunningServiceInfo service : manager.getRunningServices(Integer.MAX_VALUE)) {
            if (serviceClass.getName().equals(service.service.getClassName())) {
                return true;
            }
        }
        return false;
    }

    private static void manageOldImpLocationService(Context context) {
        // The older location service runs alongside the intent service only when "enableoldimp" is
        // true, and it logs to its own file.
        if(!readFromBooleanSharedPreferences(context, "enableoldimp"))
            return;
        Intent intent = new Intent(context, DDLocationManagerService.class);
        writeDataInLogFile("Old location ", "Service start command", "old_imple_location.txt");
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.O)
            context.startForegroundService(intent);
        else
            context.startService(intent);
    }

    /**
     * Returns the raw "extradata" number without converting units, or 0 when the value is missing
     * or not a number.
     */
    public static double getLocationRequestFreq() {
        double frequency = 0;
        String minFreq = DDUtility.readFromSharedPreferences(
                DDDispatchApp.getAppInstance().getApplicationContext(), "extradata");
        if(minFreq != null ) {
            try {
                frequency = Double.parseDouble(minFreq);
            }catch (NumberFormatException ne) {

            }
        }
        return frequency;

    }
    /*
     * Fetch updated location frequency from shared preferences in millis
     * if frequency is less than 1 minute frequency is converted in millis secs i.e *100
     *
     * @return location frequency in millis or 0 to stop location service
     */
    public static long getLocationRequestFreqMillis() {
        double frequency = 0;
        String minFreq = DDUtility.readFromSharedPreferences(
                DDDispatchApp.getAppInstance().getApplicationContext(), "extradata");
        if(minFreq != null ) {
            try {
                frequency = Double.parseDouble(minFreq);
                // Values below 1 are treated as a count of seconds times 100, and values of 1 or
                // more as whole minutes. For example, "0.3" gives 30 s, so 30000 ms, and "2.5"
                // truncates to 2 minutes, so 120000 ms. A missing or non-numeric value gives 0.
                if(frequency < 1) {
                    frequency = frequency * 100;
                    frequency = TimeUnit.SECONDS.toMillis((long) frequency);
                }
                else {
                    frequency = TimeUnit.MINUTES.toMillis((long)frequency);
                }
            }catch (NumberFormatException ne) {

            }
        }
        return (long) frequency;

    }

    public static void cancelScheduledJobs(Context context) {
        writeDataInLogFile("Location ", "Both location service is stopped", "old_imple_location.txt");
        // Stopping a service that is not running does nothing, so both calls can be made whichever
        // services were started.
        context.stopService(new Intent(context, DDLocationIntentService.class));
        context.stopService(new Intent(context, DDLocationManagerService.class));

        // Clearing the flag makes later calls to callScheduleDispatcher and isUserTrackEnabled
        // treat the user as off shift.
        writeToSharedPreferences(context, "is_shift_on", false);
    }

    public static void showLocalNotification(Context context, Intent intent, String body, String title, int notifyMsgId,
                                             PendingIntent pendingIntent) {
        // When no PendingIntent is passed, request code 110 is used for all of them; intents that
        // match apart from their extras share one PendingIntent, and FLAG_UPDATE_CURRENT replaces
        // its extras with the latest ones.
        if(pendingIntent == null)
            pendingIntent = PendingIntent.getActivity(context, 110, intent, PendingIntent.FLAG_UPDATE_CURRENT);

        Uri defaultSoundUri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
        // The channel id is notifyMsgId as text, so each notification id has its own channel on
        // Android O and later, all named after the app. The body is rendered from HTML for both
        // the short and the expanded text.
        NotificationCompat.Builder notificationBuilder = new NotificationCompat.Builder(context, ""+notifyMsgId)
                .setSmallIcon(R.drawable.ic_notification)
                .setContentTitle(title)
                .setContentText(getFromHtml(body))
                .setStyle(new NotificationCompat.BigTextStyle().bigText(getFromHtml(body)))
                .setSound(defaultSoundUri)
                .setAutoCancel(true)
                .setPriority(NotificationCompat.PRIORITY_HIGH)
                .setContentIntent(pendingIntent)
                .setColor(ContextCompat.getColor(context, R.color.notification));

        NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // Creating a channel whose id already exists does not change its importance, so
            // repeated notifications reuse the first settings.
            NotificationChannel notificationChannel = new NotificationChannel(""+notifyMsgId, context.getString(R.string.app_name), NotificationManager.IMPORTANCE_HIGH);
            notificationManager.createNotificationChannel(notificationChannel);
        }
        notificationManager.notify(notifyMsgId, notificationBuilder.build());
    }

    /**
     * Like showLocalNotification, but the title and body come from the "title" and "body" keys of
     * the message data and default to empty strings. It also adds the launcher image as a large
     * icon, decoded again on every call.
     */
    public static void showAnnouncementNotification(Context context, Intent intent, int notifyMsgId,
                                                    PendingIntent pendingIntent, RemoteMessage remoteMessage) {
        if(pendingIntent == null)
            pendingIntent = PendingIntent.getActivity(context, 110, intent, PendingIntent.FLAG_UPDATE_CURRENT);

        // Default notification sound
        Uri defaultSoundUri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);

        String title = "", body="";
        if(remoteMessage != null && remoteMessage.getData() != null) {
            if(remoteMessage.getData().get("title") != null)
                title = remoteMessage.getData().get("title");
            if(remoteMessage.getData().get("body") != null)
                body = remoteMessage.getData().get("body");

        }

        NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationChannel notificationChannel = new NotificationChannel(""+notifyMsgId, context.getString(R.string.app_name), NotificationManager.IMPORTANCE_HIGH);
            notificationManager.createNotificationChannel(notificationChannel);
        }

        NotificationCompat.Builder notificationBuilder = new NotificationCompat.Builder(context, ""+notifyMsgId)
                .setSmallIcon(R.drawable.ic_notification)
                .setContentTitle(title)
                .setContentText(getFromHtml(body))
                .setLargeIcon(BitmapFactory.decodeResource(context.getResources(),
                        R.drawable.ic_launcher_new_foreground))
                .setStyle(new NotificationCompat.BigTextStyle().bigText(getFromHtml(body)))
                .setSound(defaultSoundUri)
                .setAutoCancel(true)
                .setPriority(NotificationCompat.PRIORITY_HIGH)
                .setContentIntent(pendingIntent)
                .setColor(ContextCompat.getColor(context, R.color.notification));

        notificationManager.notify(notifyMsgId, notificationBuilder.build());
    }

    /**
     * Returns 1 when the GPS provider is enabled and 0 otherwise; these checks return ints instead
     * of booleans.
     */
    @SuppressWarnings("deprecation")
    public static int isGpsEnabled(Context context) {
        int gpsOn;
        LocationManager locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        gpsOn = locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER) ? 1 : 0;
        return gpsOn;
    }

    public static boolean isLocationEnabled(Context context) {
        LocationManager locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        // LocationManager.isLocationEnabled is available from API level 28; the compat call also
        // answers below it.
        return LocationManagerCompat.isLocationEnabled(locationManager);
    }
    /**
     * The meaning is inverted compared with the other checks: 1 means location is off. A missing
     * setting defaults to LOCATION_MODE_OFF, so it also gives 1.
     */
    public static int isGpsOff(Context context) {
        return (Settings.Secure.getInt(context.getContentResolver(),
                Settings.Secure.LOCATION_MODE,
                Settings.Secure.LOCATION_MODE_OFF) == Settings.Secure.LOCATION_MODE_OFF) ? 1 : 0;
    }

    /**
     * 1 when fine location permission is granted, otherwise 0.
     */
    public static int isLocPermissionProvided(Context context) {
        return ContextCompat.checkSelfPermission(context, Manifest.permission.ACCESS_FINE_LOCATION)
                ==PackageManager.PERMISSION_GRANTED ? 1 : 0;
    }
    public static int isBgLocPermissionProvided(Context context) {
        return ContextCompat.checkSelfPermission(context, Manifest.permission.ACCESS_BACKGROUND_LOCATION)
                ==PackageManager.PERMISSION_GRANTED ? 1 : 0;
    }

    public static int isWritePermissionProvided(Context context) {
        return ContextCompat.checkSelfPermission(context, Manifest.permission.WRITE_EXTERNAL_STORAGE)
                ==PackageManager.PERMISSION_GRANTED ? 1 : 0;
    }

    /**
     * Reports the shift flag that callScheduleDispatcher reads and cancelScheduledJobs clears, as
     * 1 or 0.
     */
    public static int isUserTrackEnabled(Context context) {
        return readFromBooleanSharedPreferences(context, "is_shift_on") ? 1 : 0;
    }
    /**
     * 1 when the "loc_off_alert" preference is true.
     */
    public static int notifyStatusEnabled(Context context) {
        return readFromBooleanSharedPreferences(context, "loc_off_alert") ? 1 : 0;
    }

    /**
     * Can be called from any thread; the warning is posted to the main looper after 50 ms and
     * shown on whichever activity is on top at that moment.
     */
    public static void changeLocationIndicator(){
        if(DDDispatchApp.getAppInstance().mCurrentTopActivity == null)
            return;
        new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
            @Override
            public void run() {
                // The top activity can be cleared during the delay.
                if (DDDispatchApp.getAppInstance().mCurrentTopActivity != null)
                    DDDispatchApp.getAppInstance().mCurrentTopActivity.showWarningMsg();
            }
        }, 50);
    }

    /**
     * Unlike changeLocationIndicator, it does not check before posting; the top activity is
     * checked only when the task runs on the main thread.
     */
    public static void showGpsOffAlert(){
        new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
            @Override
            public void run() {

                if(DDDispatchApp.getAppInstance().mCurrentTopActivity != null)
                    DDDispatchApp.getAppInstance().mCurrentTopActivity.showLocEnableDialog();
            }
        }, 50);
    }

    // Runs the given command string as a process
    public static void deleteDir(String command) {
        try {
            // exec splits the string on whitespace into a program and its arguments without a
            // shell. The process is not waited for, and its output and exit status are ignored.
            Runtime.getRuntime().exec(command);
        } catch (IOException e) {
            e.printStackTrace();
        }

    }

    public static void hideKeyboard(View view) {
        InputMethodManager imm = (InputMethodManager) view.getContext().getApplicationContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        // Flags 0 hides the keyboard whether it was opened explicitly or implicitly; the view only
        // supplies the window token.
        imm.hideSoftInputFromWindow(view.getApplicationWindowToken(), 0);
    }

    /**
     * Wraps a single title-to-message pair and uses the application context, so callers such as
     * services need no Context of their own.
     */
    public static void writeDataInLogFile(String title, String message, String fileName) {
        HashMap<String, String> map = new HashMap<String, String>();
        map.put(title, message);
        writeDataToLogFile(map, DDDispatchApp.getAppInstance().getApplicationContext(),
                fileName);
    }

    public static void writeDataToLogFile(Map<String, String> map, Context context,
                                          String fileName) {
        // A null file name writes to "tmp.txt".
        if(fileName == null)
            fileName = "tmp.txt";
        DDLogWriteThread thread = new DDLogWriteThread(map, context, fileName);
        thread.performRun();
    }

    /**
     * Returns a Calendar set to the current time when the date is empty or cannot be parsed, so
     * callers cannot tell a failure from "now".
     */
    public static Calendar getCalendar(String date, String format) {
        Calendar returnCal = Calendar.getInstance();
        try {
            if (!TextUtils.isEmpty(date)) {
                DateFormat formatter = new SimpleDateFormat(format, Locale.US);
                Date startDate = formatter.parse(date);
                returnCal.setTime(startDate);
            }
        } catch (ParseException e) {
            Log.d("", e.getMessage());
        } catch (Exception e) {
            Log.d("", e.getMessage());
        }

        return returnCal;
    }

    /**
     * Formats the current instant in the device time zone with US month and day names.
     */
    public static String getCurrentDate(String format) {
        DateFormat dateFormat = new SimpleDateFormat(format, Locale.US);
        Date date = new Date();
        String workDate = dateFormat.format(date);
        return workDate;
    }

    public static String getDate(String strDate, String fromPattern, int mins) {
        Calendar calendar = getCalendar(strDate, fromPattern);
        // Adds mins minutes and formats the result with the same pattern; "10:00" with "HH:mm" and
        // 90 gives "11:30". If parsing fails, the base time is the current time.
        return new SimpleDateFormat(fromPattern, Locale.US).format(new Date(calendar.getTimeInMillis() + (mins * 60 * 1000)));
    }

    /**
     * Decides which day in MMddyy a shift belongs to, given HHmm start and current times. If the
     * start is no earlier than the current time minus two hours, the day of date is kept;
     * otherwise the next day is returned. For example, start "2200" with current "2330" keeps the
     * day, while start "0600" with current "2300" moves to the next day.
     */
    public static String getWorkDate(String startTime, String date, String currentTime) {
        // An unparsable or null date falls back to today.
        String workDate = DDUtility.changeDateFormat(date, "dd-MMM-yy", "MMddyy");
        if(workDate == null) {
            Calendar cal = Calendar.getInstance();
            workDate = new SimpleDateFormat("MMddyy", Locale.US).format(cal.getTime());
        }

        // The two-hour margin lets a shift that started shortly before the current time still
        // count for the same day.
        long currentTimeInMillis = DDUtility.getCalendar(workDate+currentTime, "MMddyyHHmm").getTimeInMillis() - (120*60*1000);


        long startTimeInMillis = DDUtility.getCalendar(workDate+startTime, "MMddyyHHmm").getTimeInMillis();
        if(startTimeInMillis >= currentTimeInMillis)
            return workDate;
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("MMddyy", Locale.US);

        Calendar calendar = DDUtility.getCalendar(workDate+startTime, "MMddyyHHmm");
        calendar.add(Calendar.DATE, 1);
        return simpleDateFormat.format(calendar.getTime());
    }

    /**
     * Maps a one-letter status to its label; any other code gives "", and a null code throws from
     * the string switch.
     */
    public static String getFbStatus(String fbStatus) {
        String statusText = "";
        switch(fbStatus) {
            case "N":
                statusText = "New";
                break;
            case "P":
                statusText = "Processed";
                break;
            case "O":
                statusText = "Open";
                break;
            case "D":
                statusText = "Deleted";
                break;
            case "S":
                statusText = "Submitted";
                break;

        }
        return statusText;

    }

    public static void writeLocDataInDB(DDAddLocRequest addLocRequest) {
        if(addLocRequest == null)
            return;

        // The insert runs on a new thread so the caller is not blocked by database work.
        new Thread(() -> {
            addLocRequest.isFromCache = true;
            // Marks the request as cached and stamps it with the current epoch milliseconds before
            // it is stored.
            addLocRequest.epochTime = System.currentTimeMillis();
            DDDispatchApp.getAppInstance().getDatabase().locDaoAccess().insertLocation(addLocRequest);
        }).start();
    }

    /**
     * Uploads stored locations newer than "THRESHOLD" hours, then calls cachedServiceFinished on
     * the success path, the empty-list path and the early-exit path. On an API error or a non-zero
     * return code, the current request is stored for a later attempt instead.
     */
    public static void checkOldLocDataIsForSync(DDLocationBaseService service, DDAddLocRequest request) {
        // Returns at once when an upload is already running or there is no network, so at most one
        // upload is active at a time.
        if(DDDispatchApp.getAppInstance().isCachedServiceCalled ||
                !WebServiceUtility.isNetworkAvailable(DDDispatchApp.getAppInstance())) {
            service.cachedServiceFinished();
            return;
        }

        // The flag is set before the thread starts, so a second call made meanwhile sees it and
        // returns early.
        DDDispatchApp.getAppInstance().isCachedServiceCalled = true;
        Thread syncThread = new Thread(() -> {
            // The cutoff is the current time minus THRESHOLD hours; for example, 24 gives
            // 86,400,000 ms earlier, and a missing value gives the current time.
            long cachedTime = System.currentTimeMillis()
                    - (DDUtility.readIntSharedPreferences(DDDispatchApp.getAppInstance(),
                    "THRESHOLD") * 60 * 60 * 1000);
            List<DDAddLocRequest> locationList = DDDispatchApp.getAppInstance().getDatabase().locDaoAccess().fetchLocationData(cachedTime);
            if(locationList != null && locationList.size() >= 1) {
                for(DDAddLocRequest locRequest:locationList) {
                    // Every stored row is sent with the current session id, whatever session it
                    // was recorded under.
                    locRequest.sessid = DDDispatchApp.getAppInstance().getSession();
                }
                DDUtility.writeDataInLogFile("Cached Location", "Cached Location data about to send. Cached locs count" + locationList.size(), "old_imple_location.txt");

                DDDispatchApp.getAppInstance().isCachedServiceCalled = true;
                DDCachedEmpLocationRequest cachedEmpLocationRequest = new DDCachedEmpLocationRequest(locationList);
                new DDAddCachedEmpLocationsApi().performRequest(cachedEmpLocationRequest, (bean, error) -> {
                    // Cleared as soon as a response arrives, whatever the outcome, so the next
                    // call can start a new upload.
                    DDDispatchApp.getAppInstance().isCachedServiceCalled = false;
                    DDUtility.writeDataInLogFile("Cached Location", "Request:"+cachedEmpLocationRequest
                            .toJsonString() +"Cached Location data sent : "+APIError.getMessageForError(error), "old_imple_location.txt");

                    // Only a transport success together with returnCode 0 counts as delivered;
                    // after that, all stored rows are deleted on a separate thread.
                    if(error == APIError.NONE) {
                        if(((DDBaseResponseBean)bean).returnCode == 0) {
                            DDUtility.writeDataInLogFile("Cached Location", "Success"+APIError.getMessageForError(error), "old_imple_location.txt");
                            new Thread(() -> {
                                DDDispatchApp.getAppInstance().getDatabase().locDaoAccess().deleteLocationData();
                            }).start();
                            service.cachedServiceFinished();
                            return;
                        }
                    } else {
                        DDUtility.writeDataInLogFile("Cached Location", "failed"+APIError.getMessageForError(error), "old_imple_location.txt");
                    }
                    // Reached on an API error or a non-zero return code; the location that
                    // triggered the sync is stored so a later call can send it.
                    writeLocDataInDB(request);
                });
            } else {
                // With nothing recent to send, the table is cleared and the flag reset, so rows
                // older than the cutoff are removed as well.
                DDDispatchApp.getAppInstance().isCachedServiceCalled = false;
                DDDispatchApp.getAppInstance().getDatabase().locDaoAccess().deleteLocationData();
                service.cachedServiceFinished();
            }

        });
        // Maximum priority is only a hint to the scheduler.
        syncThread.setPriority(Thread.MAX_PRIORITY);
        syncThread.start();

    }

    public static String getDirectory() {
        // A hidden ".DD" folder inside the app's external files folder; the path ends with a slash
        // so callers can append names directly, as getLogDirectory does.
        return (DDDispatchApp.getAppInstance().getExternalFilesDir(null).getAbsolutePath()+ "/.DD/");
    }

    public static String getLogDirectory() {
        return (getDirectory()+"logs/");
    }


    /**
     * Returns the versionName, or "" when the package cannot be found.
     */
    public static String getVersion(Context context)
    {
        PackageManager manager = context.getPackageManager();
        String version = "";
        try {
            PackageInfo info = manager.getPackageInfo(
                    context.getPackageName(), 0);
            version = info.versionName;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return version;
    }

    /**
     * Returns the integer version code as a string, or "" when the package cannot be found.
     */
    public static String getVersionCode(Context context)
    {
        PackageManager manager = context.getPackageManager();
        String versionCode = "";
        try {
            PackageInfo info = manager.getPackageInfo(
                    context.getPackageName(), 0);
            versionCode = info.versionCode+"";
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return versionCode;
    }

    /**
     * Returns null when READ_PHONE_STATE is not granted (logged to location.txt) or when a
     * SecurityException is thrown. Otherwise it returns the line number the platform reports,
     * which may itself be null or empty.
     */
    public static String getPhoneNumber(Context context) {

        if (ActivityCompat.checkSelfPermission(context, Manifest.permission.READ_PHONE_STATE)
                == PackageManager.PERMISSION_GRANTED && ActivityCompat.checkSelfPermission(context,
                Manifest.permission.READ_PHONE_STATE) == PackageManager.PERMISSION_GRANTED) {
            try {
                TelephonyManager tm = (TelephonyManager) context.
                        getSystemService(Context.TELEPHONY_SERVICE);
                return tm.getLine1Number();
            } catch (SecurityException e) {
                e.printStackTrace();
            }
        } else {
            DDUtility.writeDataInLogFile("READ_PHONE_STATE", "Phone number read permission is not provided", "location.txt");
        }
        return null;
    }

    // Capitalize the first letter of every word
    public static String camelCase(String str) {
        if (TextUtils.isEmpty(str)) {
            return "";
        }
        StringBuffer data = new StringBuffer();
        // Matches runs of ASCII letters only. Other characters are copied through by
        // appendReplacement and appendTail, so "hELLO o'neil" becomes "Hello O'Neil" and "éclair"
        // becomes "éClair". The replacement text holds only letters, so it never contains the $ or
        // backslash signs that appendReplacement treats as special.
        Pattern p = Pattern.compile("([a-z])([a-z]*)", Pattern.CASE_INSENSITIVE);
        Matcher m = p.matcher(str);
        while (m.find()) {
            String toReplace = m.group(1).toUpperCase() + m.group(2).toLowerCase();
            m.appendReplacement(data, toReplace);
        }
        return m.appendTail(data).toString();
    }

    public static BitmapDescriptor bitmapDescriptorFromVector(int vectorResId, Context context) {
        // Loading through the application context makes the result independent of the calling
        // activity's theme.
        Drawable vectorDrawable = ContextCompat.getDrawable(
                context.getApplicationContext(), vectorResId);
        return getMarkerIconFromDrawable(vectorDrawable);
    }

    public static BitmapDescriptor getMarkerIconFromDrawable(Drawable drawable) {
        Canvas canvas = new Canvas();
        // The drawable must report a positive intrinsic width and height, because createBitmap
        // rejects sizes of zero or less; vectors are drawn at their declared size.
        Bitmap bitmap = Bitmap.createBitmap(
                drawable.getIntrinsicWidth(),
                drawable.getIntrinsicHeight(),
                Bitmap.Config.ARGB_8888);
        canvas.setBitmap(bitmap);
        drawable.setBounds(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight());
        drawable.draw(canvas);
        return BitmapDescriptorFactory.fromBitmap(bitmap);
    }

    public static int getImageOrientationAngle(File file) {
        int rotate = 0;
        try {
            ExifInterface exif = new ExifInterface(file.getAbsolutePath());
            int orientation = exif.getAttributeInt(ExifInterface.TAG_ORIENTATION,
                    ExifInterface.ORIENTATION_NORMAL);
            // Returns clockwise degrees for the three rotation tags only; mirrored orientations, a
            // missing tag and any read error give 0.
            switch (orientation) {
                case ExifInterface.ORIENTATION_ROTATE_270:
                    rotate = 270;
                    break;
                case ExifInterface.ORIENTATION_ROTATE_180:
                    rotate = 180;
                    break;
                case ExifInterface.ORIENTATION_ROTATE_90:
                    rotate = 90;
                    break;
            }

        } catch (Exception e) {
        }
        return rotate;
    }
    public static String getRelativeTime(String time) {
        long now = System.currentTimeMillis();
        // Server timestamps use 12-hour hours with dots, six fraction digits and AM/PM; for
        // example "09.30.15.123456 PM" is read as 21:30:15.123 after the fraction is trimmed.
        SimpleDateFormat sdfServer = new SimpleDateFormat("dd-MMM-yy hh.mm.ss.SSSSSS aa", Locale.US);

        long stime = 0;
        try {
            stime = sdfServer.parse(fractionInMillis(time, sdfServer.toPattern())).getTime();
        } catch (ParseException e) {
            e.printStackTrace();
        }
         // A minimum resolution of 0 lets the text use the finest unit that fits, such as seconds
         // or minutes ago.
         return String.valueOf(DateUtils.getRelativeTimeSpanString(stime, now, 0));
    }

    public static String formatDateFromDateString(String inputDateFormat,
                                                  String outputDateFormat, String input) {
        if (input != null) {
            Date parsedDate = new Date();
            // Unlike the other helpers, this one uses the device locale, so month and day names
            // are read and written in the device language.
            SimpleDateFormat inputFormat = new SimpleDateFormat(inputDateFormat, Locale.getDefault());
            SimpleDateFormat outputFormat = new SimpleDateFormat(outputDateFormat, Locale.getDefault());
            try {
                // If parsing fails, parsedDate keeps its initial value, so the current date is
                // formatted instead; null input gives "".
                parsedDate = inputFormat.parse(fractionInMillis(input, inputDateFormat));
            } catch (ParseException e) {
                e.printStackTrace();
            }
            return outputFormat.format(parsedDate);
        } else {
            return "";
        }
    }
}

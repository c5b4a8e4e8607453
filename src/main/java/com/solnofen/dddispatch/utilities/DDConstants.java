/*
 * Gathers the app's shared key strings, single-letter codes, date-format patterns and integer
 * request codes as interface fields. Java makes these fields implicitly public, static and final,
 * so each is a compile-time constant copied into the code that uses it. Several fields hold the
 * same value as another field, so the code that reads them cannot tell those fields apart by
 * value.
 */
package com.solnofen.dddispatch.utilities;

public interface DDConstants {

    String TYPE = "type";
    String A = "A";
    String D = "D";
    String MM_DD_YYYY = "MM/dd/yyyy";
    String NO_WORK = "Nowork";
    String CLASS_NAME = "class_name";
    String LAN_EG = "en";
    String LAN_ES = "es";
    String LAN_PA = "pa";
    String FILE_UPLOAD_ENABLED = "file_enable";
    String SIGNOUT_WARNING = "SIGNOUT_WARNING";

    String WORK_CANCEL = "Workcancel";
    String Y = "Y";
    String N = "N";
    String J = "J";
    String L = "L";
    String R_STR = "R";
    String T = "T";

    String ADD_CLICK = "ADD_CLICK";
    String REFRESH_FB_ROUNDS = "REFRESH_FB_ROUNDS";

    String ROUND = "ROUND";
    String ENTEREXIT = "E";
    String HAZARD_BEAN = "HAZARD_BEAN";

    String EMAIL = "email";
    String EMP_ID = "emp_id";
    String USER_EMAIL = "user_mail";
    String TIME_CARD = "time_card";
    String SESSION_ID = "sess_id";
    /**
     * The four int request codes in this interface (113, 44, 109, 10) are all different, so a
     * result callback can tell which request a result belongs to.
     */
    int WRITE_EXTERNAL_STORAGE_REQUEST = 113;

    String SCALE_TAG = "Scale Tag";
    String DISPATCH = "disapct_details";
    String DB_NAME = "location_db";
    /**
     * DWELL holds the same "D" as the field D above, so a check against either field matches the
     * same value.
     */
    String DWELL = "D";
    String DOWNTIME = "DOWNTIME";
    /**
     * TRAINING_TIME has the same value as DOWNTIME, so the two cannot be told apart by value
     * alone.
     */
    String TRAINING_TIME = "DOWNTIME";
    String NO_FBILL = "fb_test";
    String LAT = "lat";
    String LNG = "lng";
    String CANCEL_NOTIFICATION = "com.solnofen.dddispatch.cancel";
    int ACCESS_FINE_LOCATION = 44;

    String FREIGHT_BILL = "Freight Bill";

    String API_URL = "api_url";
    String SOUND = "sound";
    String VIBRATE = "vibrate";
    String ENABLE_VOICE = "enablevoice";
    String ENABLE_OLD_IMPLE = "enableoldimp";
    String LOC_LOG_FILE = "location.txt";
    String LOC_OLD_LOG_FILE = "old_imple_location.txt";
    String WEB_SERVICE_LOG_FILE = "web_service_log.txt";

    /**
     * This is the platform broadcast action sent when location providers are turned on or off. The
     * explicit final here and on the next two fields adds nothing, because interface fields are
     * final anyway.
     */
    final String GPS_PROVIDER_CHG = "android.location.PROVIDERS_CHANGED";
    final String LOC_ENABLED_USER = "islocserenabled";
    final String NETWORK = "network";
    int CALL_REQUEST = 109;
    int GET_ACCOUNTS = 10;
    String FCM_DATA = "fcm_data";


    String KEY_DD_NEWS_NOTIFY_ID = "ddnewsnotifyid";
    /**
     * This uses the same "title" string as TITLE further down.
     */
    String KEY_DD_NEWS_NOTIFICATION_TITLE = "title";
    String KEY_DD_NEWS_NOTIFICATION_BODY = "body";


    String NOTIFICATION_ID = "ddusernotifyid";
    String DD_DISPATCH_ID = "ddpddispatchid";
    String DISABLE_UNSUBSCRIBE = "splash";
    String ACTION_SIGNOUT = "signout_action";
    String ACTIVITY_LAUNCH = "activity_launch";
    String NA = "NA";
    String EQPNAME = "EQPNAME";
    String NOTES = "notes";
    /**
     * The nine round ids in this group, from -101 to -109, each use a different number, so each
     * names a separate kind of round. A new kind of round would need a number that is not already
     * taken.
     */
    String DUMMY_SWAP_ROUND = "-108-round";
    String DUMMY_CLEAN_ROUND = "-109-round";
    String DUMMY_TRAININGTIME_ROUND = "-107-round";
    String DUMMY_CLOCKIN_ROUND = "-102-round";
    String DUMMY_STAGING_ROUND = "-103-round";
    String DUMMY_DOWNTIME_ROUND = "-106-round";
    String FBILLS_ROUND = "-105-round";
    String SCALE_TAG_ROUND = "-104-round";
    String NOTES_VIEWTYPE = "-101-round";

    String ORIG_DT = "ORIG_DT";
    String NOTE_CONTEXT = "NOTE_CONTEXT";
    String FBILL_ID = "fbid";
    String BRADLEY_FONT = "bradley_hand_bold.ttf";
    String VENEER_FONT = "veneer.ttf";

    String MISSING_HAZARD = "missinghazard";

    String EEE_MMM_DD_ = "EEE MMM dd";

    String MM_DD_YY = "MM/dd/yy";
    String FBILL = "fbill";
    String FB_ID = "fbillid";


    String CLOCK_OUT = "CLOCK_OUT";

    /**
     * This is a 24-hour time with no separator: 2:05 PM gives 1405.
     */
    String HH_mm_24 = "HHmm";

    String dd_MMM_yy = "dd-MMM-yy";
    /**
     * This produces a three-letter month, a slash, the day, a slash and a four-digit year, then a
     * 12-hour time with an AM or PM marker.
     */
    String MMM_DD_EEE_HH_mm = "MMM/dd/yyyy, hh:mm aa";
    /**
     * This is the same pattern as MMM_DD_EEE_HH_mm_aa below, so either field formats a date the
     * same way.
     */
    String MMM_DD_EEE_yy_HH_mm_aa = "MMM dd EEE, hh:mm aa";
    String MM_DD_EEE_HH_mm = "MM/dd/yyyy, hh:mm aa";

    String DASH = "-";

    String ICON_ID = "icon";

    String ATTACHMENT_TYPE_PDF = "pdf";
    String ATTACHMENT_TYPE_JPG = "jpg";
    String ATTACHMENT_TYPE_PNG = "png";
    String START_TIME = "start_time";
    String MEAL_1_ERR = "1stMeal";
    String MEAL_2_ERR = "2ndMeal";
    String BREAK_TIMES = "break_times";
    String MEAL_TIMES = "meal_time";

    String MMDDYYHHMM = "MMddyyHHmm";
    String MMDDYY = "MMddyy";
    String VAC_ID = "vac_id";
    String START_DATE = "st_date";
    String WORK_DATE = "work_date";
    String TITLE = "title";
    String SHIFT_ON = "is_shift_on";
    String END_DATE = "end_date";
    String MESSAGE = "message";
    String LOAD_DUMP = "LOAD_DUMP";

    String SRC_DEPART = "srcdepart";
    String SRC_ARRIVAL = "srcarrival";
    String DST_ARRIVAL = "dstarrival";
    String DST_DEPART = "dstdepart";
    String HH_MM = "HH:mm";
    String ARRIVAL_DEPART = "ARRIVAL_DEPART";
    String ALERT_ID = "alertId";
    String VEST = "vest";
    String SAFETY_CARD = "safety_card";
    String OTHERS = "Others";
    String SRC_LOAD = "srcload";
    String THRESHOLD = "THRESHOLD";
    String TONNAGE_ERR = "tonnage";

    String SCALE_ERR = "scaletag";
    String SCALE_IMG_ERR = "scaletagimage";

    String ETA_DST = "etadest";
    String ETA_STATUS = "eta_status";
    String ETA_EPOCH_TIME = "etabasetime";
    String ETA_PUSH_TIME = "etapushtime";
    String ETA_ID = "etaid";
    String ETA_ARRIVAL_TIME = "etatime";
    String ETA_MILE = "etamiles";

    String FB_ROUND_ID = "fbillroundid";
    String DESCRIPT = "descrip";

    /**
     * The news response types reuse the single letters "C", "Y", "R" and "N". Three of them are
     * equal to the plain flag constants Y, R_STR and N above.
     */
    String NEWS_TYPE_CONFIRM_RESPONSE = "C";
    String NEWS_TYPE_YES_OR_NO_RESPONSE = "Y";
    String NEWS_TYPE_TEXT_RESPONSE = "R";
    String NEWS_TYPE_NO_RESPONSE = "N";

    String aa="aa";

    String MMM_d="MMM d";

    String EEEE_MMM_DD = "EEEE MMM dd";
    String EEE_DD_MMM = "EEE dd MMM";

    String VACATION_MM_DD_YYYY_MMMM = "MM/dd/yyyy - EEEE";
    /**
     * Hmm gives an unpadded 24-hour hour: 9:05 AM gives 905, while HH_mm_24 gives 0905.
     */
    String H_mm_24 = "Hmm";
    String hh_mm = "hh:mm";
    String h_mm = "h:mm";
    String h_m_aa = "h:mm aa";
    String mm = "mm";
    int MAX_FILE_SIZE = 5;
    String APP_FOLDER = "/.DD/";
    String DIR_CAM = "DDImages";
    String LOC_OFF_ALERT = "loc_off_alert";
    String LOCATION_TABLE_NAME = "emp_location";

    String SCALE_TAG_TABLE_NAME = "scale_tag";
    String LOC_FREQ = "extradata";
    String SIGNOUT_CONFIRM = "singout_confirm";
    String GEOFENCE = "geo_fence";
    String LOC_CALLED_TIME = "LOC_CALLED_TIME";
    String HAS_SYS_VALUE = "HAS_SYS_VALUE";
    String LOC_JOB_TAG = "dd-location-tag";

    String FBILL_SUBMITTED = "fbill_submitted";


    String DD_MMM_YY_HH_MM = "dd-MMM-yy,HHmm";
    /**
     * This pattern pairs the 24-hour HH with an AM/PM marker, while the next field uses the
     * 12-hour hh. The two give the same hour digits only for hours 1 to 11.
     */
    String DD_MMM_YY_HH_mm_ss_SSSSSS_aa = "dd-MMM-yy HH.mm.ss.SSSSSS aa";
    String DD_MMM_YY_hh_mm_ss_SSSSSS_aa = "dd-MMM-yy hh.mm.ss.SSSSSS aa";
    String hh_mm_aa = "hh:mm aa";
    String LANG = "lan_";
    String MMM_DD_EEE_HH_mm_aa = "MMM dd EEE, hh:mm aa";
    String DOWNTIME_ID = "downid";
    String TRAINING_TIME_ID = "traningid";
    String MAP_PACKAGE = "com.google.android.apps.maps";
    String TUTORIAL = "tut_";
    String EEE_MMM_DD_yy_HH_mm_aa = "EEE MMM dd, h:mm aa";
    String KEY_DD_ANNOUNCEMENT_OBJECT = "KEY_DD_ANNOUNCEMENT_OBJECT";
    String KEY_IS_LOCATION_POLICY_SHOWED = "KEY_IS_LOCATION_POLICY_SHOWED";
    String MAP_URL = "map_url";
    String SIGNED_AT = "SIGNEDAT";
    String NON_BILLABLE = "NON_BILLABLE";

    String IS_FROM_CLOCK_OUT="IS_FROM_CLOCK_OUT";
    String IS_FROM_SETTINGS="IS_FROM_SETTINGS";

    String IS_SUBMITTED="IS_SUBMITTED";
    String HR = "HR";
    String HH = "HH";
    String EEE_MMM_DD = "EEE, MMM dd";
    String IMG_URL = "img_url";
    String IMG_TYPE = "img_type";
    String DOWN_TIME_NOTES = "down_time_notes";
    String ETA_REFRESH = "refresh_eta";
    String FCM_LOG_FILE = "Log.txt";
    String FBILL_VALIDATION_FAILED = "fbill_validation_failed";

}

/*
 * Supplies shared plumbing for a client that signs HTTP requests to a service. It loads an API key
 * and HMAC secret from manifest meta-data or configure(), keeps a few string values and a testing
 * flag in a private SharedPreferences file, and builds request headers. addHeader gathers app and
 * device details into headers and appends the caller's extra parameters sorted by key. It then
 * joins everything into a key=value string and attaches its lowercase HmacSHA1 hex digest as the
 * hmac header. getHCNXPrint separately hashes device, locale, SIM, storage and coarse time values
 * with SHA-1.
 */
package com.dalsanex.hcnxbase;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.PackageManager.NameNotFoundException;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.StatFs;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Display;
import android.view.WindowManager;

import java.io.File;
import java.io.UnsupportedEncodingException;
import java.security.InvalidKeyException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

public abstract class HCNXBase
{
    /**
     * Header names sent on each signed request. Their values also start the signed string, in the
     * order addHeader inserts them rather than the order declared here.
     */
    private static final String KEY_BUILD			 	= "X-App-Build";
    private static final String KEY_CONSUMER_ID			= "X-App-Consumer-Id";
    private static final String KEY_DEVICE_DPI	 		= "X-Device-Dpi";
    private static final String KEY_DEVICE_ID		 	= "X-Device-Id";
    private static final String KEY_DEVICE_MANUFACTURER = "X-Device-Manufacturor";
    private static final String KEY_DEVICE_MODEL 		= "X-Device-Model";
    private static final String KEY_DEVICE_RESOLUTION	= "X-Device-Resolution";
    private static final String KEY_HEADER_API_KEY 		= "X-App-Api-Key";
    private static final String KEY_PLATFORM 			= "X-App-Platform";
    private static final String KEY_PLATFORM_LANGUAGE	= "X-App-Platform-Language";
    private static final String KEY_PLATFORM_VERSION	= "X-App-Platform-Version";
    private static final String KEY_VERSION				= "X-App-Version";
    private static final String VALUE_PLATFORM			= "android";
    private static final String KEY_HMAC 		        = "hmac";


    /**
     * Keys inside the preferences file returned by getHCNXPreferences.
     */
    private static final String PROPERTY_APP_VERSION 		= "appVersion";
    private static final String PROPERTY_REG_ID 			= "registration_id";
    private static final String PROPERTY_HN_CODE 			= "hn_code";
    private static final String PROPERTY_HN_ID 				= "hn_id";
    /**
     * Boolean key read by isSuperTestingModeEnabled. When it is true, signing details are logged
     * even if mShowLog is false.
     */
    protected static final String PROPERTY_SUPER_TESTING_MODE = "super_testing_mode";

    /**
     * Both are filled either by configure() or, if still null, from manifest meta-data in
     * hasManifestMetadata.
     */
    protected String mApiKey;
    protected String mHmac;
    protected String mConsumerId;
    protected Context mContext;

    /**
     * Flag for showing logs
     */
    protected boolean mIsTesting = false;
    /**
     * Gates Log() output and, together with the stored testing flag, isLoggingEnabled().
     */
    protected boolean mShowLog = false;

    protected HCNXBase(Context ctx)
    {
        // Sent as the consumer id header until setConsumerId replaces it.
        mConsumerId = "0";
        // Keeps the application context rather than the one passed in.
        mContext = ctx.getApplicationContext();
    }

    /**
     * Validate that there is a meta-data entry with the api key.
     */
    protected boolean hasManifestMetadata()
    {
        // Each value is read only while its field is null, so values set earlier through
        // configure() win over the manifest. A missing meta-data bundle makes getString throw
        // NullPointerException, which is logged. The still-null field then raises
        // IllegalArgumentException, which is caught below so the method returns false instead of
        // throwing. Because the API key is checked first, a missing key stops the method before
        // the HMAC is looked at.
        try
        {
            if (mApiKey == null) {
                try {
                    ApplicationInfo ai = mContext.getPackageManager().getApplicationInfo(mContext.getPackageName(), PackageManager.GET_META_DATA);
                    Bundle bundle = ai.metaData;
                    mApiKey = bundle.getString("com.dalsanex.api_key");
                } catch (NameNotFoundException e) {
                    Log.e("SdkBase", "Failed to load meta-data, NameNotFound: " + e.getMessage());
                } catch (NullPointerException e) {
                    Log.e("SdkBase", "Failed to load meta-data, NullPointer: " + e.getMessage());
                }
                if (mApiKey == null) {
                    throw new IllegalArgumentException("You must add \"com.dalsanex.api_key\" meta-data on your manifest : \n   <meta-data\n            android:name=\"com.dalsanex.api_key\"\n            android:value=\"your apiKey\" />");
                }
            }
            if (mHmac == null) {
                try {
                    ApplicationInfo ai = mContext.getPackageManager().getApplicationInfo(mContext.getPackageName(), PackageManager.GET_META_DATA);
                    Bundle bundle = ai.metaData;
                    mHmac = bundle.getString("com.dalsanex.hmac");
                } catch (NameNotFoundException e) {
                    Log.e("SdkBase", "Failed to load meta-data, NameNotFound: " + e.getMessage());
                } catch (NullPointerException e) {
                    Log.e("SdkBase", "Failed to load meta-data, NullPointer: " + e.getMessage());
                }
                if (mHmac == null) {
                    throw new IllegalArgumentException("You must add \"com.dalsanex.hmac\" meta-data on your manifest : \n   <meta-data\n            android:name=\"com.dalsanex.hmac\"\n            android:value=\"your hmac\" />");
                }
            }
            return true;
        } catch (IllegalArgumentException e) {
            Log.e("SdkBase", e.getMessage());
        }
        return false;
    }


    /**
     * Retrieve the shared preferences of this class.
     */
    protected static SharedPreferences getHCNXPreferences(Context context)
    {
        // All static helpers share one private file named after this class's simple name, so
        // values are shared across instances.
        return context.getSharedPreferences(HCNXBase.class.getSimpleName(), Context.MODE_PRIVATE);
    }

    /**
     * Store hn_code in SharedPreferences.
     *
     * @param context application's context.
     * @param hnCode hn_code
     */
    protected static void storeHnCode(Context context, String hnCode)
    {
        SharedPreferences prefs = getHCNXPreferences(context);

        SharedPreferences.Editor editor = prefs.edit();
        editor.putString(PROPERTY_HN_CODE, hnCode);
        // commit() writes synchronously, and its boolean result is ignored.
        editor.commit();
    }

    /**
     * Get hn_code from SharedPreferences.
     *
     * @param context application's context.
     * @return hn_code or null
     */
    public static String getHnCode(Context context)
    {
        SharedPreferences prefs = getHCNXPreferences(context);
        String hnCode = prefs.getString(PROPERTY_HN_CODE, "");
        // A missing key and a stored empty string both come back as null.
        if (hnCode.isEmpty()) {
            return null;
        }
        return hnCode;
    }

    /**
     * Store hn_id in SharedPreferences.
     *
     * @param context application's context.
     * @param hnId hn_id
     */
    protected static void storeHnId(Context context, String hnId)
    {
        SharedPreferences prefs = getHCNXPreferences(context);

        SharedPreferences.Editor editor = prefs.edit();
        editor.putString(PROPERTY_HN_ID, hnId);
        editor.commit();
    }

    /**
     * Get hn_id from SharedPreferences.
     *
     * @param context application's context.
     * @return hn_id or null
     */
    public static String getHnId(Context context)
    {
        SharedPreferences prefs = getHCNXPreferences(context);
        String hnId = prefs.getString(PROPERTY_HN_ID, "");
        // Same rule as getHnCode: an absent or empty value reads as null.
        if (hnId.isEmpty()) {
            return null;
        }
        return hnId;
    }

    /**
     * Prints at debug level only after showLog(true). The stored testing flag does not affect this
     * method.
     */
    public void Log(String tag, String msg)
    {
        if (mShowLog) {
            Log.d(tag, msg);
        }
    }

    public void setConsumerId(String consumerId)
    {
        mConsumerId = consumerId;
    }

    /**
     * Translates subscription arguments into signed extra parameters. A manage request sends
     * device_token, sub_codes and unsub_codes. Any other request sends class_sub_codes as
     * channels_codes plus device_token, and drops class_unsub_codes. Null arguments are left out,
     * so they never appear in the signed string. Insertion order here does not matter because the
     * other overload sorts the extras by key.
     */
    protected void addHeader(Context context, String tag, String apiKey, String consumerId, String hmac, HNHttpRequest httpRequest, String class_sub_codes,String class_unsub_codes, String deviceToken, Boolean isManageRequest)
    {
        HashMap<String, String> params = new HashMap<String, String>();
        if(isManageRequest) {
            if (deviceToken != null)
            params.put("device_token", deviceToken);
            if (class_sub_codes != null)
                params.put("sub_codes", class_sub_codes);
            if (class_unsub_codes != null)
                params.put("unsub_codes", class_unsub_codes);
        }else{
            if (class_sub_codes != null)
                params.put("channels_codes", class_sub_codes);
            if (deviceToken != null)
                params.put("device_token", deviceToken);
        }

        addHeader(context, tag, apiKey, consumerId, hmac, httpRequest, params);
    }

    /**
     * Package lookup is the first step, so if it throws NameNotFoundException the stack trace is
     * printed and no headers at all are added.
     */
    protected void addHeader(Context context, String tag, String apiKey, String consumerId, String hmac, HNHttpRequest httpRequest, Map<String, String> params)
    {
        try {
            String stringToSign = "";

            PackageInfo pi = null;
            pi = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
            String versionName = pi.versionName;
            int versionCode = pi.versionCode;

            // Get unique ID of device
            String deviceId = Settings.Secure.getString(context.getContentResolver(),
                    Settings.Secure.ANDROID_ID);

            // Get resolution specifications of device
            WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
            Display display = wm.getDefaultDisplay();
            int deviceWidth = display.getWidth();
            int deviceHeight = display.getHeight();

            //get dpi of device
            DisplayMetrics metrics = context.getResources().getDisplayMetrics();
            int density = metrics.densityDpi;
            // LinkedHashMap keeps insertion order, which fixes the order of fields in the signed
            // string.
            LinkedHashMap<String, String> httpParams = new LinkedHashMap<String, String>();
            httpParams.put(KEY_HEADER_API_KEY, apiKey);
            httpParams.put(KEY_BUILD, Integer.toString(versionCode));
            httpParams.put(KEY_CONSUMER_ID, consumerId);
            httpParams.put(KEY_PLATFORM, VALUE_PLATFORM);
            httpParams.put(KEY_PLATFORM_LANGUAGE, Locale.getDefault().getLanguage());
            httpParams.put(KEY_PLATFORM_VERSION, Build.VERSION.RELEASE);
            httpParams.put(KEY_VERSION, versionName);
            httpParams.put(KEY_DEVICE_DPI, density+"");
            httpParams.put(KEY_DEVICE_ID, deviceId);
            httpParams.put(KEY_DEVICE_MANUFACTURER, Build.MANUFACTURER);
            httpParams.put(KEY_DEVICE_MODEL, Build.MODEL);
            // Height comes first: a 1080-wide, 1920-high display gives 1920x1080.
            httpParams.put(KEY_DEVICE_RESOLUTION, deviceHeight + "x" + deviceWidth);
            httpRequest.headers(httpParams);
            // Accept is set as a header but is not in httpParams, so it is not signed.
            httpRequest.header("Accept", "json");

            // Sort array params
            List<Map.Entry<String, String>> extraSort = new ArrayList<Map.Entry<String, String>>(params.entrySet());
            // Sorts extras by key with String.compareTo, which orders by character code, so
            // uppercase keys sort before lowercase ones. For example, channels_codes precedes
            // device_token.
            Collections.sort(extraSort, new Comparator<Map.Entry<String, String>>() {
                public int compare(Map.Entry<String, String> a, Map.Entry<String, String> b) {
                    return a.getKey().compareTo(b.getKey());
                }
            });

            for (Map.Entry<String, String> entry : extraSort) {
                // Extras go into the same map after the header fields. A key that already exists
                // keeps its earlier position but takes the new value.
                httpParams.put(entry.getKey(), entry.getValue());
            }

            // Builds key=value pairs joined by &, e.g.
            // X-App-Api-Key=k&X-App-Build=12&...&X-Device-Resolution=1920x1080&channels_codes=a&device_token=t.
            // Values are not encoded, so an & or = inside a value is signed as is.
            for (String key : httpParams.keySet()) {
                if (!stringToSign.isEmpty()) {
                    stringToSign += "&";
                }
                stringToSign += key + "=" + httpParams.get(key);
            }


            // Logging depends on isLoggingEnabled, so the stored testing flag alone is enough to
            // print the signed string and digest.
            if (isLoggingEnabled()) {
                Log.d(tag, "String to hmac " + stringToSign);
                Log.d(tag, "hmac string " + hmacDigest(stringToSign, hmac, "HmacSHA1").toLowerCase());
            }

            // The header value is the lowercase hex HMAC-SHA1 of stringToSign, keyed with the hmac
            // argument.
            httpRequest.header(KEY_HMAC, hmacDigest(stringToSign, hmac, "HmacSHA1").toLowerCase());
        } catch (NameNotFoundException e) {
            e.printStackTrace();
        }
    }


    /**
     * Keys the MAC with the UTF-8 bytes of keyString, signs the UTF-8 bytes of msg and returns the
     * result as lowercase hex, two characters per byte. Any encoding, key or algorithm exception
     * is swallowed and null is returned.
     */
    protected static String hmacDigest(String msg, String keyString, String algo) {
        String digest = null;
        try {
            SecretKeySpec key = new SecretKeySpec((keyString).getBytes("UTF-8"), algo);
            Mac mac = Mac.getInstance(algo);
            mac.init(key);

            byte[] bytes = mac.doFinal(msg.getBytes("UTF-8"));

            StringBuffer hash = new StringBuffer();
            for (int i = 0; i < bytes.length; i++) {
                // Masking with 0xFF turns a negative byte into 0-255. Single-digit results get a
                // leading zero, so 0x0a becomes "0a" rather than "a".
                String hex = Integer.toHexString(0xFF & bytes[i]);
                if (hex.length() == 1) {
                    hash.append('0');
                }
                hash.append(hex);
            }
            digest = hash.toString();
        } catch (UnsupportedEncodingException e) {
        } catch (InvalidKeyException e) {
        } catch (NoSuchAlgorithmException e) {
        }
        return digest;
    }


    /**
     * Hashes the ISO-8859-1 bytes of text, so characters outside that charset are replaced by the
     * charset's substitute byte before hashing. Returns 40 lowercase hex characters.
     */
    public static String SHA1(String text)
            throws NoSuchAlgorithmException, UnsupportedEncodingException {
        MessageDigest md;
        md = MessageDigest.getInstance("SHA-1");
        byte[] textBytes = text.getBytes("iso-8859-1");
        md.update(textBytes, 0, textBytes.length);
        byte[] sha1hash = md.digest();
        return convertToHex(sha1hash);
    }

    /**
     * Emits each byte as two hex digits, high nibble first, then low nibble.
     */
    private static String convertToHex(byte[] data) {
        StringBuilder buf = new StringBuilder();
        for (byte aData : data) {
            // Using >>> on a byte first widens it with sign extension, and the mask keeps only
            // four bits. For example, byte 0xAB gives high nibble 10.
            int halfByte = (aData >>> 4) & 0x0F;
            int twoHalf = 0;
            // twoHalf++ < 1 is true only once, so the body runs exactly twice per byte. The first
            // pass uses the high nibble and the second uses the low nibble set at the end of the
            // first pass, so 0xAB yields "a" then "b".
            do {
                if ((0 <= halfByte) && (halfByte <= 9))
                    buf.append((char) ('0' + halfByte));
                else
                    buf.append((char) ('a' + (halfByte - 10)));
                halfByte = aData & 0x0F;
            } while (twoHalf++ < 1);
        }
        return buf.toString();
    }

    public boolean isLoggingEnabled()
    {
        // True if showLog(true) was called or the stored testing flag is set.
        return mShowLog || isSuperTestingModeEnabled(mContext);
    }

    /**
     * Checks if the super testing mode is enabled or not.
     *
     * @param context application's context.
     * @return true if super testing mode is enabled, false otherwise.
     */
    public static boolean isSuperTestingModeEnabled(Context context)
    {
        SharedPreferences prefs = getHCNXPreferences(context);
        return prefs.getBoolean(PROPERTY_SUPER_TESTING_MODE, false);
    }

    /**
     * To check if the app is installed from Google Play or any other app store.
     *
     * @return false if installed from a known store, true otherwise
     */
    protected boolean isNotStoreApp()
    {
        // Returns true when the context is null, the installer is unknown or empty, or the
        // installer name contains none of the three listed substrings. Matching uses contains, so
        // any installer name that includes one of them counts as a store.
        if(mContext != null) {
            PackageManager pm = mContext.getPackageManager();
            String storeString = pm.getInstallerPackageName(mContext.getPackageName());
            // A list with valid installers package name
            if (storeString != null && storeString.length() > 0) {
                return !(storeString.contains("com.android.vending")
                        || storeString.contains("com.amazon.venezia") || storeString
                        .contains("samsungapps"));
            }
        }
        return true;
    }

    /**
     * Values set here are kept by hasManifestMetadata, which reads the manifest only for fields
     * that are still null.
     */
    public void configure(String apiKey, String hmac){
        mApiKey = apiKey;
        mHmac = hmac;
    }

    public void showLog(boolean show){
        mShowLog = show;
    }

    /**
     * Joins several values with hyphens: OS release, display language, manufacturer, model and a
     * fixed Android label. Then come SIM operator and country when telephony is available, rounded
     * storage sizes and a coarse time value. Returns the SHA-1 hex of that string, or an empty
     * string if hashing throws.
     */
    protected String getHCNXPrint(){
        String deviceUniqueParams = "";
        deviceUniqueParams += android.os.Build.VERSION.RELEASE + "-";
        deviceUniqueParams += Locale.getDefault().getDisplayLanguage() + "-";
        deviceUniqueParams += android.os.Build.MANUFACTURER + "-";
        deviceUniqueParams += android.os.Build.MODEL + "-";
        deviceUniqueParams += "Android" + "-";

        TelephonyManager telephonyManager = (TelephonyManager) mContext.getSystemService(Context.TELEPHONY_SERVICE);
        if (telephonyManager != null) {
            deviceUniqueParams += telephonyManager.getSimOperatorName() + "-";
            deviceUniqueParams += telephonyManager.getSimCountryIso() + "-";
        }

        File root = Environment.getDataDirectory();
        StatFs sf = new StatFs(root.getPath());
        long blockSize = sf.getBlockSize();
        long availCount = sf.getAvailableBlocks();
        long totalCount = sf.getBlockCount();
        // The long division happens before conversion to float, so sizes are already whole
        // mebibytes; a free space of 12,345.9 MB becomes 12345.
        float availsize = availCount * blockSize / 1024 / 1024;
        float totalsize = totalCount * blockSize / 1024 / 1024;


        // Available size in MB, truncated to hundreds
        availsize = Math.round(availsize);
        // Worked through: 12345 becomes 123.45 here, 123 after the int cast and 12300 after
        // multiplying, so changes in free space below 100 MB leave the string unchanged.
        availsize = availsize / 100;
        availsize = (int) availsize;
        availsize = availsize * 100;
        deviceUniqueParams += (int) availsize + "-";
        deviceUniqueParams += Math.round(totalsize) + "-";
        // Milliseconds are divided by one million and rounded, so this part changes roughly every
        // 1,000 seconds (about 16.7 minutes).
        deviceUniqueParams += Math.round(Calendar.getInstance().getTimeInMillis() / 1E06F);

        String deviceToken = "";
        try {
            deviceToken = SHA1(deviceUniqueParams);
        } catch (Exception e) {
            e.printStackTrace();
        }

       return deviceToken;
    }
}

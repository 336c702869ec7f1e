/*
 * Static helpers for a Cocos2d-x Android app that mostly act through one Activity stored by init.
 * They gather device, intent, memory and Build details into JSON strings, check installed
 * packages, open an email composer, and convert between Bundle, JSONObject and plain Java maps and
 * arrays. They also decode byte arrays with emoji, build notification parameters as JSON, copy
 * logcat output to files and toggle keep-screen-on. init must run before any helper that uses the
 * Activity, and work that starts activities or touches the window is posted with runOnUiThread.
 */
package com.plugin;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.util.Log;
import android.view.WindowManager;

import java.io.File;
import java.io.IOException;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.lang.reflect.Array;
import java.lang.reflect.Field;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.cocos2dx.lib.Cocos2dxHelper;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class UtilsFix {
    /**
     * The single Activity that every package-manager, system-service, intent and window call goes
     * through; each call to init replaces it.
     */
    private static Activity activity;
    public static void init(Activity a_activity) {
        activity = a_activity;
    }
    /**
     * Renders the throwable's stack trace into a StringWriter through a PrintWriter; if any of
     * those steps throws, that second failure's stack trace is printed to standard error, and a
     * failure while printing is rethrown.
     */
    public static void reportException(Throwable throwable) {
        try {
                throwable.toString();
                StringWriter stringWriter = new StringWriter();
                PrintWriter printWriter = new PrintWriter(stringWriter);
                throwable.printStackTrace(printWriter);
                printWriter.flush();
                stringWriter.flush();
                printWriter.close();
                stringWriter.close();
                stringWriter.toString();
                return;
        } catch (Throwable failure) {
                try {
                        failure.printStackTrace();
                        return;
                } catch (Throwable printFailure) {
                        throw printFailure;
                }
        }
    }

    /**
     * getPackageInfo throws NameNotFoundException when no package by that name is visible, so
     * reaching the next line means it is installed; flag 0 asks for no extra package details.
     */
    public static boolean isAppInstalled(String packageName) {
        boolean installed = false;
        try {
                activity.getPackageManager().getPackageInfo(packageName, 0);
                installed = true;
                return installed;
        } catch (PackageManager.NameNotFoundException e) {
                return installed;
        }

    }

    public static void sendEmail(String toAddress, String subject, String content) {

        // Starting an activity must happen on the UI thread, so the intent is built and launched
        // inside the posted Runnable.
        activity.runOnUiThread(new Runnable() {

            @Override
            public void run() {
                try {

                        // ACTION_SENDTO with a mailto: URI limits the choice to apps that handle
                        // email; if none exists, startActivity throws ActivityNotFoundException,
                        // which the catch below prints.
                        Intent intent = new Intent(Intent.ACTION_SENDTO);
                        intent.setData(Uri.parse("mailto:"+toAddress));
                        intent.putExtra(Intent.EXTRA_SUBJECT, subject);
                        intent.putExtra(Intent.EXTRA_TEXT, content);
                        activity.startActivity(intent);
                } catch(Exception e) {
                        e.printStackTrace();
                }
            }


        });
    }

    /**
     * Concatenates Build.SERIAL and the ANDROID_ID setting, skipping either part when null, then
     * hashes the result with MD5 into 32 upper-case hex characters, so the same inputs give the
     * same ID.
     */
    public static String getDeviceId() {
        String userDeviceId = Build.SERIAL;
        String deviceId = "";

        if (userDeviceId != null) {
                deviceId += userDeviceId;
        }

        // A failure reading the setting only drops that part, leaving the ID based on the serial
        // alone.
        try {
                userDeviceId = Settings.System.getString(activity.getContentResolver(), Settings.Secure.ANDROID_ID);
                if (userDeviceId != null) {
                        deviceId += userDeviceId;
                }
        } catch (Exception e) {
                e.printStackTrace();
        }

        MessageDigest digest = null;
        try {
                digest = java.security.MessageDigest.getInstance("MD5");
        } catch (NoSuchAlgorithmException e) {
                e.printStackTrace();
        }
        digest.update(deviceId.getBytes());
        return byteArrayToHex(digest.digest());
    }

    /**
     * Writes two hex digits per byte, high nibble first. The byte is sign-extended to int before
     * the shift, so the mask is needed: for byte -1, (b >>> 4) is 0x0FFFFFFF and & 0x0f gives 15,
     * so it becomes "FF".
     */
    static public String byteArrayToHex(byte[] bytes) {
        StringBuilder sb = new StringBuilder(bytes.length * 2);
        char[] hexChars = {'0', '1', '2', '3', '4', '5', '6', '7', '8', '9', 'A', 'B', 'C', 'D', 'E', 'F'};
        for(byte b: bytes)
            sb.append(hexChars[(b >>> 4) & 0x0f]).append(hexChars[b & 0x0f]);
        return sb.toString();
    }

    /**
     * Keys are added in order and any throwable stops the filling, so the result holds only keys
     * written before it. If the Intent has no data URI, getData() is null and at most hashCode and
     * dataString remain. A null value removes rather than sets its key in org.json's put.
     */
    public static String getIntentInfo() {
        Intent intent = activity.getIntent();
        JSONObject data = new JSONObject();

        try {
                data.put("hashCode",intent.hashCode());
                data.put("dataString",intent.getDataString());
                data.put("data",intent.getData().toString());
                data.put("action",intent.getAction());
                data.put("package",intent.getPackage());
                data.put("scheme",intent.getScheme());
                data.put("type",intent.getType());

        } catch (JSONException e) {
                e.printStackTrace();
        }catch (Throwable e)
        {

        }
        return data.toString();
    }


    /**
     * Starts from the readable static fields of android.os.Build and its nested classes, then adds
     * a MEMORY_INFO object from ActivityManager; totalMem is read only on API 16 and later, where
     * the field exists. Without an Activity the Build data alone is returned.
     */
    public static String getSystemInfo(){
        JSONObject json = putStaticFieldsToJSON(android.os.Build.class);
        if(activity != null) {
                try {
                        ActivityManager activityManager = (ActivityManager) activity.getSystemService(Context.ACTIVITY_SERVICE);
                        if(activityManager != null) {
                                ActivityManager.MemoryInfo outInfo = new ActivityManager.MemoryInfo();
                                activityManager.getMemoryInfo(outInfo);
                                JSONObject MEMORY_INFO = new JSONObject();
                                MEMORY_INFO.put("availMem", outInfo.availMem);
                                MEMORY_INFO.put("lowMemory",outInfo.lowMemory);
                                MEMORY_INFO.put("threshold",outInfo.threshold);

                                if(android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                                        MEMORY_INFO.put("totalMem",outInfo.totalMem);
                                }
                                json.put("MEMORY_INFO", MEMORY_INFO);
                        }

                } catch (Exception e) {
                        reportException(e);
                }
        }
        return json.toString();
    }
    /**
     * Packs the bytes big-endian into one int and returns the character for that code point, e.g.
     * {0x01, 0x00, 0x00} gives 0x10000, returned as a two-char surrogate pair. Past four bytes the
     * earliest bytes are shifted out, and a value that is not a valid code point makes
     * Character.toChars throw IllegalArgumentException.
     */
    public static String getUnicodeStr(byte[] data) {
        int value = 0;
        for (int i = 0; i < data.length; i++) {
                value <<= 8;
                value |= data[i] & 0xFF;
        }

        char[] chars = Character.toChars(value);
        return new String(chars);
    }
    /**
     * Input is a JSON array of decimal byte values as strings. Printable ASCII bytes (0x20–0x7E)
     * are copied as they are; each run of other bytes is decoded as UTF-8. Input that is not JSON
     * is returned unchanged, and any other failure is rethrown unchecked.
     */
    public static String convertStringWithEmoji(String jsonStr) {
        // JSON array will look like ["36", "0", "32", "0", "240", "159", "144", "182", "10"]
        try {
                StringBuilder sb = new StringBuilder();
                JSONArray codePoints = new JSONArray(jsonStr);

                // Sized to the whole array because len is reset only when a run switches between
                // printable and other bytes, so one run can hold every byte.
                byte[] buf = new byte[codePoints.length()];
                int len = 0;

                // 0 while buf holds a printable run, 1 while it holds bytes to decode as UTF-8;
                // each switch flushes the previous run.
                int isEmoji = 0;
                for (int i = 0; i < codePoints.length(); ++i) {
                        int charInt = Integer.parseInt(codePoints.getString(i));

                        // Trace with ["65", "240", "159", "66"]: 65 starts a printable run; 240
                        // flushes "A" and starts another run; 159 joins it; 66 sends 240,159
                        // through the UTF-8 decoder and starts a printable run that the tail code
                        // flushes as "B".
                        if (charInt < 0x20 || charInt > 0x7e) {
                                if (len > 0 && isEmoji == 0) {
                                        // Printable bytes are all ASCII, so Android's default
                                        // charset, UTF-8, decodes them the same as the explicit
                                        // UTF-8 calls.
                                        sb.append(new String(buf, 0, len));
                                        len = 0;
                                }
                                isEmoji = 1;
                        } else {
                                if (len > 0 && isEmoji != 0) {
                                        sb.append(new String(buf, 0, len, "UTF-8"));
                                        len = 0;
                                }
                                isEmoji = 0;
                        }


                        // The cast keeps only the low 8 bits, so 240 is stored as byte -16 and is
                        // the same byte again when decoded.
                        buf[len++] = (byte)charInt;
                }

                if (len > 0) {
                        if (isEmoji != 0) {
                                sb.append(new String(buf, 0, len, "UTF-8"));
                        } else {
                                sb.append(new String(buf, 0, len));
                        }
                }
                String s = sb.toString();
                Log.v("convertStringWithEmoji", s);
                return s;
        } catch (JSONException e) {
                return jsonStr;
        } catch (Exception e) {
                // The broad catch also covers UnsupportedEncodingException, the checked exception
                // of new String(..., "UTF-8").
                throw new RuntimeException(e);
        }
    }

    /**
     * On the UI thread, decodes title and text through convertStringWithEmoji, gathers the
     * notification parameters into JSON and logs it; text serves as both ticker and text, so it is
     * decoded once.
     */
    public static void addNoticfy(String title ,String text, int delay, int num, int duration)
    {
        activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                        JSONObject json = new JSONObject();
                        try {
                                String convertedText = convertStringWithEmoji(text);
                                json.put("ticker", convertedText);
                                json.put("title", convertStringWithEmoji(title));
                                json.put("text", convertedText);
                                // tag is "once" either way; only a positive duration adds
                                // intervalAtMillis, passed through without scaling.
                                if(duration <= 0)
                                {
                                        json.put("tag", "once");
                                }else
                                {
                                        json.put("tag", "once");
                                        json.put("intervalAtMillis", duration);
                                }

                                // delay is in seconds and triggerOffset in milliseconds: delay 5
                                // gives 5000. The int product overflows for delay above 2147483.
                                json.put("triggerOffset", delay * 1000);
                                json.put("id", num);
                                json.put("packageName", activity.getPackageName());
                                Log.v("Utils", "j is " + json.toString());

                                Context c = activity.getApplicationContext();
                        } catch (JSONException e) {
                                e.printStackTrace();
                        }

                }
        });
    }
    public static void cancleNotifyById(int id) {

        Context c = activity.getApplicationContext();

    }
    /**
     * 24-hour local time with no separators, e.g. 14:05:09 becomes "140509"; Locale.US keeps the
     * digits ASCII whatever the device language.
     */
    public static String getLocalTime() {
        return new SimpleDateFormat("HHmmss", Locale.US).format(new java.util.Date());
    }
    /**
     * Copies each key by the runtime type org.json gives its value. Values of any other type, such
     * as Long (which org.json uses for whole numbers past int range) or JSONObject.NULL, are left
     * out.
     */
    public static Bundle convertJsonToBundle(JSONObject jObject) throws JSONException {
        Bundle bundle = new Bundle();

        Iterator<String> iKeys = jObject.keys();
        while (iKeys.hasNext()) {
                String key = iKeys.next();
                Object value = jObject.get(key);
                if (value instanceof String) {
                        bundle.putString(key, (String) value);
                } else if (value instanceof Double) {
                        bundle.putDouble(key, (Double) value);
                } else if (value instanceof Integer) {
                        bundle.putInt(key, (Integer) value);
                } else if (value instanceof Boolean) {
                        bundle.putBoolean(key, (Boolean) value);
                } else if (value instanceof JSONObject) {
                        bundle.putBundle(key, convertJsonToBundle((JSONObject) value));
                } else if(value instanceof JSONArray) {
                        // An array's element type is taken from its first element: an empty array
                        // makes get(0) throw JSONException out of this method, a later element of
                        // another type makes the cast throw ClassCastException, and arrays of
                        // doubles, objects or other types are skipped.
                        if(((JSONArray) value).get(0) instanceof String) {
                                String fInfo[] = new String[((JSONArray) value).length()];
                                for(int index=0; index< fInfo.length; index++) {
                                        fInfo[index] = (String) ((JSONArray) value).get(index);
                                }
                                bundle.putStringArray(key, fInfo);
                        } else if (((JSONArray) value).get(0) instanceof Integer) {
                                int fInfo[] = new int[((JSONArray) value).length()];
                                for(int index=0; index< fInfo.length; index++) {
                                        fInfo[index] = (int) ((JSONArray) value).get(index);
                                }
                                bundle.putIntArray(key, fInfo);
                        }
                }
        }
        Log.d("convertJsonToBundle", bundle.toString());
        return bundle;
    }

    /**
     * Keys follow the Bundle's keySet order. String arrays made by convertJsonToBundle come back
     * through the Object[] branch and int arrays through the int[] branch.
     */
    public static JSONObject convertBundleToJson(Bundle bundle) throws JSONException {
        Iterator<String> iKeys = bundle.keySet().iterator();
        JSONObject jObject = new JSONObject();
        while (iKeys.hasNext()) {
                String key = iKeys.next();
                Object value = bundle.get(key);
                // Nested Bundles recurse. ArrayList, object arrays and int arrays become JSONArrays,
                // and every other value is stored as it is.
                if (value instanceof Bundle) {
                        jObject.put(key, convertBundleToJson((Bundle) value));
                } else if (value instanceof ArrayList) {
                        Iterator iterator = ((ArrayList) value).iterator();
                        JSONArray array = new JSONArray();
                        while(iterator.hasNext()) {
                                array.put(iterator.next());
                        }
                        jObject.put(key, array);
                } else if (value instanceof Object[]) {
                        JSONArray array = new JSONArray();
                        Object[] objects = (Object[])value;
                        for(int index=0; index < objects.length; index++) {
                                // put at consecutive indexes from 0 fills the array in order, the
                                // same as appending.
                                array.put(index, objects[index]);
                        }

                        jObject.put(key, array);
                } else if (value instanceof int[]) {
                        jObject.put(key, new JSONArray(value));
                } else {
                        jObject.put(key,value);
                }
        }
        return jObject;
    }

    public static String convertBundleToJsonString(Bundle bundle) throws JSONException {
        JSONObject jObject = convertBundleToJson(bundle);
        return jObject.toString();
    }

    /**
     * Throws JSONException when the string is not a JSON object, before any Bundle is built.
     */
    public static Bundle convertJsonStringToBundle(String jsonObjString) throws JSONException {
        JSONObject jObject = new JSONObject(jsonObjString);
        return convertJsonToBundle(jObject);
    }

    /**
     * Returns an Object[] of the same length, recursing through convertJsonToMap for objects and
     * itself for arrays, so no JSONObject or JSONArray remains at any depth; scalars and
     * JSONObject.NULL are kept as they are.
     */
    public static Object[] convertJsonArray(JSONArray array) throws JSONException {
        Object[] list = new Object[array.length()];
        for(int index=0; index< array.length();index++) {
                Object value = array.get(index);
                if(value instanceof JSONObject) {
                        list[index] = convertJsonToMap((JSONObject) value);
                } else if(value instanceof JSONArray) {
                        list[index] = convertJsonArray((JSONArray) value);
                } else {
                        list[index] = value;
                }
        }
        return list;
    }

    /**
     * Builds a HashMap, so the JSON object's key order is not kept; nested objects and arrays go
     * through convertJsonToMap and convertJsonArray.
     */
    public static Map<String, Object> convertJsonToMap(JSONObject jObject) throws JSONException {
        Iterator<String> iKeys = jObject.keys();
        Map<String,Object> map = new HashMap<String, Object>();
        while (iKeys.hasNext()) {
                String key = iKeys.next();
                Object value = jObject.get(key);
                if (value instanceof JSONObject) {
                        map.put(key, convertJsonToMap((JSONObject) value));
                } else if(value instanceof JSONArray) {
                        map.put(key, convertJsonArray((JSONArray) value));
                } else {
                        map.put(key,value);
                }
        }
        return  map;
    }

    /**
     * Returns the package names as a JSON string array in the order PackageManager lists them.
     */
    public static String getAllAppPackageName() {
        List<PackageInfo> packages = activity.getPackageManager().getInstalledPackages(PackageManager.GET_PERMISSIONS);
        JSONArray array = new JSONArray();
        for(PackageInfo info : packages) {
                array.put(info.applicationInfo.packageName);
        }
        return  array.toString();
    }

    /**
     * Country of the configuration's primary locale, which is empty when the locale has none; any
     * throwable, such as an unset Activity, also gives "".
     */
    public static String getDeviceCountry() {
        String countryCodeValue = "";
        try {
                Resources resources = activity.getResources();
                Configuration configuration = resources.getConfiguration();
                countryCodeValue = configuration.locale.getCountry();
        } catch (Throwable err) {
                countryCodeValue = "";
        }
        return countryCodeValue;
    }

    /**
     * SIM country from TelephonyManager; a missing service or any throwable gives "".
     */
    public static String getSimCountry() {
        String countryCodeValue = "";
        try {
                TelephonyManager tm = (TelephonyManager) activity.getSystemService(Context.TELEPHONY_SERVICE);
                countryCodeValue = tm.getSimCountryIso();
        } catch (Throwable err) {
                countryCodeValue = "";
        }
        return countryCodeValue;
    }

    public static String getHostIpAddress() {
        String host = "";
        return host;
    }

    /**
     * Reads each declared field with field.get(null), so only accessible static fields with a
     * non-null value reach the JSON; instance fields, inaccessible fields and null values throw
     * inside the try and are skipped after a printed stack trace. Arrays, primitive ones included,
     * are copied element by element through java.lang.reflect.Array.
     */
    public static JSONObject putStaticFieldsToJSON(Class clazz) {
        JSONObject jsonObject = new JSONObject();
        Field[] fields = clazz.getDeclaredFields();
        for (Field field : fields) {
                try {
                        String name = field.getName();
                        Object value = field.get(null);
                        if (value.getClass().isArray()) {
                                JSONArray array = new JSONArray();
                                int length = Array.getLength(value);
                                for (int i = 0; i < length;i++) {
                                        Object item = Array.get(value, i);
                                        array.put(item);
                                }
                                jsonObject.put(name, array);
                        } else {
                                jsonObject.put(name, value);
                        }
                } catch (Exception e) {
                        e.printStackTrace();
                }
        }

        // Nested classes become nested objects, so Build.VERSION appears under "VERSION"; a nested
        // class whose simple name matches a field name overwrites that field's entry.
        Class[] declaredClasses = clazz.getDeclaredClasses();
        for (Class subClass : declaredClasses) {
                try {
                        // 使用类名作为子类在 JSON 对象中的键名
                        String subClassName = subClass.getSimpleName();
                        JSONObject subClassJson = putStaticFieldsToJSON(subClass); // 递归调用
                        jsonObject.put(subClassName, subClassJson);
                } catch (Exception e) {
                        e.printStackTrace();
                }
        }
        return jsonObject;
    }

    /**
     * Names the file from app plus a 14-digit yyyyMMddHHmmss timestamp, e.g. app "demo" gives
     * demo_android_log_, the digits and .txt. The exec calls run on a new thread, off the caller's
     * thread.
     */
    public static void redirectLog(String app)
    {
        SimpleDateFormat df = new SimpleDateFormat("yyyyMMddHHmmss", Locale.CHINESE);
        Date date = new Date();
        String fileName = app + "_android_log_" + df.format(date) +".txt";
        Thread thr = new Thread() {
            @Override
            public void run() {
                try {
                        String cmd1 = "logcat -f " + new File(Cocos2dxHelper.getWritablePath()+"/"+fileName).getAbsolutePath();
                        String cmd2 = "logcat -f " + new File("/mnt/sdcard/"+fileName).getAbsolutePath();
                        Log.v("redirectLog", "cmd1 " + cmd1 + ", cmd2 " + cmd2);
                        // Asks logcat to clear its buffer before the two file writers are started,
                        // one under the Cocos2d-x writable path and one under /mnt/sdcard.
                        Runtime.getRuntime().exec("logcat -c");
                        // The /mnt/sdcard writer starts on its own thread, so an IOException from
                        // it is caught there and does not stop the writer for the writable path.
                        new Thread(new Runnable() {
                                @Override
                                public void run() {
                                        try {
                                                Runtime.getRuntime().exec(cmd2);
                                        } catch (IOException e) {
                                                e.printStackTrace();
                                        }
                                }
                        }).start();
                        Runtime.getRuntime().exec(cmd1);
                } catch (IOException e) {
                        e.printStackTrace();
                }
            }
        };
        thr.start();
    }

    /**
     * true clears FLAG_KEEP_SCREEN_ON so the system may turn the screen off; false sets it to keep
     * the screen on. Window flags are changed on the UI thread, hence runOnUiThread.
     */
    public static void setScreenAutoLockEnabled(final boolean enabled)
    {
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if(enabled)
                {
                    activity.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
                }
                else
                {
                    activity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
                }
            }
        });
    }
}

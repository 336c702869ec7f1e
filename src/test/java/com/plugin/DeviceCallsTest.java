/*
 * Robolectric tests of the device helpers the script reaches through NativeBridge, UtilsFix and
 * DensityUtils. They cover device and app info JSON, vibration, intent and system info, mail and
 * screen-lock calls, and the string, Bundle and JSON converters. start() boots the test host and
 * builds AppActivity from a given intent, so getIntentInfo can be checked against a known launch
 * intent. Locale and density qualifiers pin down digit formatting and pixel scaling.
 */
package com.plugin;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Vibrator;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.view.WindowManager;
import com.plugin.device.DeviceIdUtil;
import com.plugin.util.DensityUtils;
import java.util.Locale;
import java.util.Map;
import org.cocos2dx.javascript.AppActivity;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
public class DeviceCallsTest {
    private AppActivity start(Intent intent) {
        testhost.Host.start();
        return Robolectric.buildActivity(AppActivity.class, intent).setup().get();
    }

    @After
    public void finishBackgroundWork() throws InterruptedException {
        testhost.Host.finish();
    }

    @Test
    public void deviceInfosAndVibrate() throws Exception {
        AppActivity activity = start(new Intent(Intent.ACTION_MAIN));
        // Robolectric has no Android id at start: give one and read it as the start does
        Settings.Secure.putString(activity.getContentResolver(), Settings.Secure.ANDROID_ID, "a1b2c3d4");
        // The device info is gathered again after the id is set, so getDeviceInfos sees the given
        // id.
        DeviceIdUtil.printDeviceInfo(activity.getApplication());
        JSONObject info = new JSONObject(NativeBridge.getDeviceInfos());
        assertEquals("a1b2c3d4", info.getString("DeviceId"));
        assertEquals(android.os.Build.MODEL, info.getString("DeviceType"));
        assertEquals("1.1.8", info.getString("AppVersion"));
        assertEquals(26, info.getInt("AppCode"));

        NativeBridge.vibrate(120);
        // The shadow vibrator records the duration of the last vibrate call, in milliseconds.
        assertEquals(120, shadowOf((Vibrator) activity.getSystemService(Context.VIBRATOR_SERVICE)).getMilliseconds());
    }

    @Test
    @Config(qualifiers = "ar-rEG") // a locale with its own digits: the local time keeps ASCII ones
    public void utilsFixDeviceAndIntentCalls() throws Exception {
        AppActivity activity = start(new Intent(Intent.ACTION_VIEW, Uri.parse("game://open?x=1")));
        // The device id is 32 upper-case hex digits.
        assertTrue(UtilsFix.getDeviceId().matches("[0-9A-F]{32}"));
        assertTrue(UtilsFix.isAppInstalled(activity.getPackageName()));
        assertFalse(UtilsFix.isAppInstalled("no.such.app"));
        JSONObject intentInfo = new JSONObject(UtilsFix.getIntentInfo());
        assertEquals("game://open?x=1", intentInfo.getString("data"));
        assertEquals(Intent.ACTION_VIEW, intentInfo.getString("action"));
        assertEquals("game", intentInfo.getString("scheme"));
        JSONObject sys = new JSONObject(UtilsFix.getSystemInfo());
        assertEquals(android.os.Build.MODEL, sys.getString("MODEL"));
        assertEquals(android.os.Build.VERSION.SDK_INT, sys.getJSONObject("VERSION").getInt("SDK_INT"));
        assertTrue(sys.getJSONObject("MEMORY_INFO").has("availMem"));
        assertTrue(UtilsFix.getAllAppPackageName().contains("\"" + activity.getPackageName() + "\""));
        assertEquals(Locale.getDefault().getCountry(), UtilsFix.getDeviceCountry());
        // Setting the SIM country on the shadow TelephonyManager changes what getSimCountry
        // returns.
        shadowOf((TelephonyManager) activity.getSystemService(Context.TELEPHONY_SERVICE)).setSimCountryIso("fr");
        assertEquals("fr", UtilsFix.getSimCountry());
        // The result is six ASCII digits, even though ar-rEG would otherwise format with
        // Arabic-Indic digits.
        assertTrue(UtilsFix.getLocalTime().matches("\\d{6}"));

        UtilsFix.sendEmail("a@b.c", "Subj", "Body");
        // Disabling auto-lock sets FLAG_KEEP_SCREEN_ON. The window change is posted, hence the
        // looper idle before the check.
        UtilsFix.setScreenAutoLockEnabled(false);
        shadowOf(getMainLooper()).idle();
        Intent mail = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_SENDTO, mail.getAction());
        assertEquals("mailto:a@b.c", mail.getDataString());
        assertEquals("Subj", mail.getStringExtra(Intent.EXTRA_SUBJECT));
        assertEquals("Body", mail.getStringExtra(Intent.EXTRA_TEXT));
        int keepOn = WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON;
        assertTrue((activity.getWindow().getAttributes().flags & keepOn) != 0);
        UtilsFix.setScreenAutoLockEnabled(true);
        shadowOf(getMainLooper()).idle();
        assertEquals(0, activity.getWindow().getAttributes().flags & keepOn);
    }

    @Test
    public void utilsFixConverters() throws Exception {
        // Input is a JSON array of decimal UTF-8 byte values, decoded to text: 72 and 105 are H
        // and i.
        assertEquals("Hi", UtilsFix.convertStringWithEmoji("[\"72\",\"105\"]"));
        // 240, 159, 144, 182 is the four-byte sequence of U+1F436, which becomes a surrogate pair
        // in Java. Later, 195 and 169 form é, and 10 is a newline.
        assertEquals("$\uD83D\uDC36!", UtilsFix.convertStringWithEmoji("[\"36\",\"240\",\"159\",\"144\",\"182\",\"33\"]"));
        // Input that is not a JSON array comes back unchanged.
        assertEquals("not json", UtilsFix.convertStringWithEmoji("not json"));
        // every code point of a run is kept: two accented letters, an emoji and a newline
        assertEquals("H\u00e9\u00e9\uD83D\uDC36\n", UtilsFix.convertStringWithEmoji("[\"72\",\"195\",\"169\",\"195\",\"169\",\"240\",\"159\",\"144\",\"182\",\"10\"]"));

        // Nested objects become nested Bundles and string arrays become String[]. Converting back
        // restores JSON objects and arrays, including the number array n.
        Bundle b = UtilsFix.convertJsonStringToBundle("{\"s\":\"x\",\"i\":3,\"o\":{\"t\":true},\"a\":[\"p\",\"q\"],\"n\":[1,2]}");
        assertEquals("x", b.getString("s"));
        assertEquals(3, b.getInt("i"));
        assertTrue(b.getBundle("o").getBoolean("t"));
        assertEquals("q", b.getStringArray("a")[1]);
        JSONObject back = new JSONObject(UtilsFix.convertBundleToJsonString(b));
        assertEquals("x", back.getString("s"));
        assertTrue(back.getJSONObject("o").getBoolean("t"));
        assertEquals("p", back.getJSONArray("a").getString(0));
        assertEquals(2, back.getJSONArray("n").getInt(1));

        // Nested objects become Maps, and arrays become Object[] whose elements are converted the
        // same way.
        Map<String, Object> map = UtilsFix.convertJsonToMap(new JSONObject("{\"o\":{\"n\":1},\"a\":[{\"k\":\"v\"}]}"));
        assertEquals(1, ((Map<?, ?>) map.get("o")).get("n"));
        assertEquals("v", ((Map<?, ?>) ((Object[]) map.get("a"))[0]).get("k"));
    }

    @Test
    @Config(qualifiers = "xhdpi")
    public void dpToPxScalesByDensity() {
        // xhdpi has a density of 2, so 150 dp is 300 px.
        assertEquals(300, DensityUtils.dpToPx(150));
    }
}

/*
 * Gathers device identifiers and the app version into static fields and writes them, along with a
 * set of Build properties, to the debug log. printDeviceInfo is the only method that fills the
 * fields. It reads the IMEI where the API level and permissions allow, then the ANDROID_ID, then
 * the package version. getAndroidId returns an empty string until printDeviceInfo has run.
 */
package com.plugin.device;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.Log;

public class DeviceIdUtil {

	/**
	 * Stays empty if the telephony service is missing, on API levels above 28, or if the lookup
	 * throws.
	 */
	private static String imei = "";

	public static String getAndroidId() {
		return androidId;
	}

	private static String androidId = "";

	private static String versionName = "";
	private static int versionCode = 0;

	public static String getModel(){
		return Build.MODEL;
	}

	@SuppressLint("MissingPermission")
	private static void initAndroidId(Context context) {
		androidId = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
		Log.d("DeviceIdUtil", "initAndroidId() mAndroidId = " + androidId);
	}

	private static void initVersionInfo(Context context){
		String pkName = context.getPackageName();
		PackageManager packageManager = context.getPackageManager();
		try {
			// Looks up the app's own package; if NameNotFoundException is thrown, versionCode
			// stays 0 and versionName stays empty.
			PackageInfo packageInfo = packageManager.getPackageInfo(pkName,0);
			versionCode = packageInfo.versionCode;
			versionName = packageInfo.versionName;

		}catch (PackageManager.NameNotFoundException e){
			e.printStackTrace();
		}
	}

	@SuppressLint("MissingPermission")
	private static void initImei(Context context) {
		Log.d("DeviceIdUtil", "initIMEI() ");
		// Any exception, such as a SecurityException when READ_PHONE_STATE is not granted, is
		// caught and printed, leaving imei unchanged so the final log still runs.
		try {
			final TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
			if (tm == null) {
				Log.d("DeviceIdUtil", "initIMEI() tm is null");
				return;
			}
			// device identifiers are not readable above API 28
			if(Build.VERSION.SDK_INT > Build.VERSION_CODES.P){
				return;
			}
			Log.d("DeviceIdUtil", "initIMEI() SDK_INT = " + Build.VERSION.SDK_INT);
			// From API 26 getImei is tried first, and getDeviceId only if that result is null or
			// empty; the fallback has its own catch, so a failure there still reaches the final
			// log.
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
				imei = tm.getImei();
				Log.d("DeviceIdUtil", "initIMEI() mIMEI(getImei) = " + imei);
				if(TextUtils.isEmpty(imei)){
					try{
						imei = tm.getDeviceId();
						Log.d("DeviceIdUtil", "initIMEI() mIMEI(getDeviceId) = " + imei);
					}catch (Throwable e){
						e.printStackTrace();
					}
				}
			} else {
				imei = tm.getDeviceId();
				Log.d("DeviceIdUtil", "initIMEI() mIMEI(getDeviceId) = " + imei);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		Log.d("DeviceIdUtil", "initIMEI() mIMEI = " + imei);
	}

	/**
	 * Every call re-reads all three fields before logging, and getAndroidId depends on at least
	 * one call to this method.
	 */
	public static void printDeviceInfo(Context context){
		initImei(context);
		initAndroidId(context);
		initVersionInfo(context);

		Log.d("DeviceIdUtil", "Product : " + Build.PRODUCT);
		Log.d("DeviceIdUtil", "CPU_ABI : " + Build.CPU_ABI);
		Log.d("DeviceIdUtil", "VERSION_CODES.BASE : " + Build.VERSION_CODES.BASE);
		Log.d("DeviceIdUtil", "MODEL : " + Build.MODEL);
		Log.d("DeviceIdUtil", "VERSION.SDK : "+ Build.VERSION.SDK);
		Log.d("DeviceIdUtil", "VERSION.RELEASE : "+ Build.VERSION.RELEASE);

		Log.d("DeviceIdUtil", "DEVICE : "+ Build.DEVICE);
		Log.d("DeviceIdUtil", "DISPLAY : " + Build.DISPLAY);
		Log.d("DeviceIdUtil", "BRAND : " + Build.BRAND);
		Log.d("DeviceIdUtil", "BOARD : " + Build.BOARD);
		Log.d("DeviceIdUtil", "FINGERPRINT : " + Build.FINGERPRINT);
		Log.d("DeviceIdUtil", "ID : " + Build.ID);
		Log.d("DeviceIdUtil", "MANUFACTURER : " + Build.MANUFACTURER);
		Log.d("DeviceIdUtil", "USER : " + Build.USER);
	}
}

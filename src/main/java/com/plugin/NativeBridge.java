/*
 * Static entry points that the game script calls into, each handing off to a singleton for local
 * notifications, purchases, ads, device information, vibration or Facebook login and sharing. Most
 * of them return at once or pass on a readiness flag. The interstitial and rewarded ad calls
 * finish later: their ResultCallback builds a NativeBridge.*Callback script call with the result
 * and runs it through Cocos2dxJavascriptJavaBridge.evalString. No shared state is kept here
 * besides the singleton instance.
 */
package com.plugin;

import android.content.Context;
import android.os.Vibrator;
import android.util.Log;

import com.plugin.ads.FacebookManager;
import com.plugin.ads.TorroNoManager;
import com.plugin.ads.MaticooAdManager;
import com.plugin.c.ApplovinAdManager;
import com.plugin.device.DeviceIdUtil;
import com.plugin.pay.GooglePayManager;

import org.cocos2dx.lib.Cocos2dxActivity;
import org.cocos2dx.lib.Cocos2dxJavascriptJavaBridge;
import org.json.JSONObject;

public class NativeBridge {
    private static String logTag = "NativeBridge";

    private static NativeBridge instance = null;

    /**
     * Takes the lock only while the field is still null and checks again inside it, so concurrent
     * first calls create just one instance.
     */
    public static NativeBridge Instance()
    {
        if (instance == null)
        {
            synchronized(NativeBridge.class)
            {
                if (instance == null)
                {
                    instance = new NativeBridge();
                }
            }
        }

        return instance;
    }
    /**
     * Hands the JSON on to GameHelper, which schedules it, or keeps it until its init.
     */
    public static void setLocalNotifition(String json)
    {
        Log.i(logTag,"call setLocalNotifition = "+json);
        GameHelper.getInstance().scheduleLocalNotifications(json);
    }

    public static void startAppsfly(String token) {
    }

    public static void initOfferWall(String model) {
    }

    public static void requestOfferWall() {
    }


    public static void showOfferWall() {
    }

    public static void requestOfferWallReward() {
    }


    public static void showEvaluate() {
    }

    public static void payProduct(boolean isSub, String productId, String orderId) {
        // The three arguments go unchanged to handleResult, so the script side supplies the order
        // id.
        GooglePayManager.getInstance().handleResult(isSub,productId,orderId);
    }

    public static void queryPurchasesAsync(boolean isSub) {
        // isSub isn't passed on, so the same queryPurchases call runs for either value.
        GooglePayManager.getInstance().queryPurchases();
    }

    public static void showTorrono(int width, int height, int gravity){
        // The log labels width and height as x and y; the three values reach showAdView in the
        // same order.
        Log.i("TorronoMgr", String.format("showTorrono, x=%d, y= %d, g= %d", width, height, gravity));
        TorroNoManager.getInstance().showAdView(width, height, gravity);
    }

    public static void hideTorrono(){
        TorroNoManager.getInstance().hideAdView();
    }

    public static void showOtherLayerAds() {
        TorroNoManager.getInstance().showOtherLayerAds();
    }

    public static void showYMB(int width, int height, int gravity){
        Log.i("showYMB", String.format("showYMB, x=%d, y= %d, g= %d", width, height, gravity));
        MaticooAdManager.getInstance().showAd(width, height, gravity);
    }

    public static void hideYMB(){
        MaticooAdManager.getInstance().hideAd();
    }

    public static void trackEvent(String track, String track1) {
        Log.i("Track",track);
        Log.i("Track1",track1);
    }

    public interface ResultCallback
    {
        void onResult(String result);
    }

    public static boolean isDebugVersion()
    {
        return false;
    }

    public static void showToast(final String str)
    {
    }

    public static void showBannerAd()
    {
        ApplovinAdManager.getInstance().showBanner();
    }

    public static boolean isReadyBannerAd()
    {
        return ApplovinAdManager.getInstance().isBannerLoaded();
    }

    public static void hideBannerAd()
    {
        ApplovinAdManager.getInstance().hideBanner();
    }

    public static boolean isReadyInsertAd()
    {
        Log.d(logTag,"isReadyInsertAd()");
        return ApplovinAdManager.getInstance().isInterstitialReady();
    }

    public static void showInsertAd()
    {
        Log.d(logTag,"showInsertAd()");
        // The result is put between single quotes inside the script call exactly as received. The
        // empty first argument is passed as is.
        ApplovinAdManager.getInstance().showInterstitial("", new ResultCallback() {
            @Override
            public void onResult(String result) {
                String js = "NativeBridge.showInsertAdCallback('" + result +"')";
                Log.d(logTag, "showInsertAdCallback() js = " +js);
                Cocos2dxJavascriptJavaBridge.evalString(js);
            }
        });
    }

    public static boolean isReadyNativeAd()
    {
        return ApplovinAdManager.getInstance().isMrecLoaded();
    }

    public static void showNativeAd()
    {
        ApplovinAdManager.getInstance().showMrec();
    }

    public static void hideNativeAd()
    {
        ApplovinAdManager.getInstance().hideMrec();
    }

    public static boolean isReadyReward(int adPosition)
    {
        Log.d(logTag,"isReadyReward()--");
        // Script should check readiness with the same adPosition it later passes to showRewardAd,
        // since both calls hand it to the manager.
        return ApplovinAdManager.getInstance().isRewardReady(adPosition);
    }

    public static void showRewardAd(int adPosition)
    {
        Log.d(logTag,"showRewardAd()--");
        // The callback's string is named transId here and goes to showRewardAdCallback as the only
        // argument.
        ApplovinAdManager.getInstance().showRewardedAd(adPosition, new ResultCallback() {
            @Override
            public void onResult(String transId) {
                Log.d(logTag,"showRewardAd() transId = " + transId);
                String js = "NativeBridge.showRewardAdCallback('" + transId +"')";
                Log.d(logTag,"showRewardAd() js = " + js);
                Cocos2dxJavascriptJavaBridge.evalString(js);
            }
        });
    }

    public static void vibrate(int milliseconds)
    {
        Vibrator vibrator = (Vibrator)Cocos2dxActivity.getContext().getSystemService(Context.VIBRATOR_SERVICE);
        // The int duration widens to long for the one-shot vibrate call.
        vibrator.vibrate(milliseconds);
    }

    public static String getDeviceInfos()
    {
        // Any exception leaves this empty, so script receives "" rather than partial JSON.
        String strResult = "";
        Log.d(logTag, "getDeviceInfos()");
        try {
            JSONObject jsonRet = new JSONObject();

            String deviceId = DeviceIdUtil.getAndroidId();
            String deviceType = DeviceIdUtil.getModel();
            jsonRet.put("DeviceId",deviceId);
            jsonRet.put("DeviceType",deviceType);
            // The version name and code are fixed literals here, not read from the package, so
            // they have to be changed by hand for each release.
            jsonRet.put("AppVersion","1.1.8");
            jsonRet.put("AppCode",26);

            strResult = jsonRet.toString();

            Log.d(logTag, "getDeviceInfos() strResult = " + strResult);
        }catch (Exception e){
            e.printStackTrace();
            Log.e(logTag, "getDeviceInfos() failed " + e.toString());
        }

        return strResult;
    }

    public static void facebookLogin()
    {
        FacebookManager.getInstance().login();
    }

    public static void facebookLogout()
    {
        FacebookManager.getInstance().logout();
    }

    public static void facebookShare(String shareImageName)
    {
        FacebookManager.getInstance().share(shareImageName);
    }
}

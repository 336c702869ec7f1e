/*
 * Exposes static entry points that the Cocos JavaScript layer calls, forwarding each one to
 * OkSpin, IconManager or TestUtil. SDK callbacks come back as JavaScript source strings, which
 * jniInitEventWrapper evaluates on the GL thread. Every result reaches script as a call on
 * OKSpin.listener, and Error values are rendered by getJsonObject into escaped JSON strings. init
 * installs a SpinListener before initSDK only while the SDK is not yet initialised. A JS method
 * registered by addJsMethod keeps its JsContext in sJsContextMap until script answers through
 * setJsResult under the same method name.
 */
package com.jalvivik.ok.gp.cocos;

import android.text.TextUtils;
import android.util.Log;

import com.jalvivik.ok.gp.JsConsumer;
import com.jalvivik.ok.gp.JsContext;
import com.jalvivik.ok.gp.OkSpin;
import com.jalvivik.ok.gp.model.GSpaceReward;
import com.jalvivik.ok.gp.model.SpinReward;
import com.jalvivik.ok.gp.utils.Error;
import com.jalvivik.ok.gp.utils.TestUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.cocos2dx.lib.Cocos2dxHelper;
import org.cocos2dx.lib.Cocos2dxJavascriptJavaBridge;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Bridge {

    private static Bridge sInstance;
    /**
     * Holds at most one pending JsContext per method name. A new invocation of the same method
     * replaces the earlier context, and setJsResult removes the entry once it has delivered a
     * result. ConcurrentHashMap rejects null keys and values, so a null context makes put throw
     * inside the consumer's try block.
     */
    private static final Map<String, JsContext> sJsContextMap = new ConcurrentHashMap<>();

    private Bridge() {

    }

    public static void Debug(boolean debug) {
        OkSpin.debug(debug);
    }

    /**
     * Ignores null or empty names. The consumer stores the context before notifying script, so a
     * setJsResult issued while onExecuteJsMethod runs already finds it. Null params are sent as an
     * empty string.
     */
    public static void addJsMethod(String methodName) {
        if (TextUtils.isEmpty(methodName)) {
            return;
        }
        OkSpin.addJsMethod(methodName, new JsConsumer() {
            @Override
            public void apply(JsContext jsContext) {
                try {
                    sJsContextMap.put(methodName, jsContext);//注册JS回调
                    String params = jsContext.getParams();
                    if (params == null) {
                        params = "";
                    }
                    // The method name is concatenated into the format pattern, while the escaped
                    // params fill %1s. For method m and params {"a":1} the script is
                    // OKSpin.listener.onExecuteJsMethod('m','{"a":1}'). Because %1s has a minimum
                    // width of one, an empty params string is passed as a single space.
                    jniInitEventWrapper(String.format("OKSpin.listener.onExecuteJsMethod('" + methodName + "','%1s')", escapeJsString(params)));
                } catch (Throwable t) {
                    // Any Throwable is logged here and not propagated back into OkSpin.
                    Log.e("OkSpin Bridge", "addJsMethod error: " + t.getMessage() + ", Please use the latest SDK");
                }
            }
        });
    }

    public static void clear() {
        TestUtil.clearAppInfo();
        TestUtil.clearData(Cocos2dxHelper.getActivity());
    }

    public static void exit() {
        TestUtil.exitApp();
    }

    public static Bridge getInstance() {
        // Lazily creates the single instance on first call.
        if (sInstance == null) {
            sInstance = new Bridge();
        }
        return sInstance;
    }

    /**
     * Builds {"code":…,"msg":…} from the Error for the listener's error callbacks. For code 3 and
     * msg it's, the result is {"code":3,"msg":"it\'s"}. A null error throws inside the try and
     * yields the empty string.
     */
    private static String getJsonObject(Error error) {
        try {
            JSONObject object = new JSONObject();
            object.put("code", error.getCode());
            object.put("msg", error.getMsg());
            // The JSON is escaped so it fits in a single-quoted JS literal; any failure yields an
            // empty string.
            return escapeJsString(object.toString());
        } catch (Exception e) {
            return "";
        }
    }

    // Escapes a value so it stays inside a single-quoted JS string literal
    private static String escapeJsString(String value) {
        if (value == null) {
            return null;
        }
        // Backslashes are doubled first so the backslashes added for quotes and line breaks are
        // not doubled again. For example, a'b followed by a newline becomes a\'b\n, with a literal
        // backslash before n.
        return value.replace("\\", "\\\\").replace("'", "\\'").replace("\r", "\\r").replace("\n", "\\n");
    }

    public static String getString(String key) {
        return TestUtil.getString(Cocos2dxHelper.getActivity(), key);
    }

    public static String getUserId() {
        return OkSpin.getUserId();
    }

    public static void hideIcon(String placement) {
        IconManager.getInstance().hideIcon(placement);
    }

    public static void init(String appKey) {
        // The listener is set only while the SDK reports it is not initialised, so a call after
        // successful init keeps the first SpinListener. initSDK still runs on every call.
        if (!isInit()) {
            OkSpin.setListener(new SpinListener());
        }
        OkSpin.initSDK(appKey);
    }

    public static boolean isForegroundEnable() {
        return OkSpin.isForegroundEnable();
    }

    public static boolean isGSpaceReady(String placement) {
        return OkSpin.isGSpaceReady(placement);
    }

    public static boolean isIconReady(String placement) {
        return OkSpin.isIconReady(placement);
    }

    public static boolean isInit() {
        return OkSpin.isInit();
    }

    public static boolean isInteractiveReady(String placement) {
        return OkSpin.isInteractiveReady(placement);
    }

    public static boolean isOfferWallReady(String placement) {
        return OkSpin.isOfferWallReady(placement);
    }

    /**
     * All messages to script pass through here. evalString is posted to the Cocos GL thread, where
     * the JavaScript engine runs, so callers on other threads can use this method. Evaluation
     * happens later, so the caller never sees the script's return value or its errors.
     */
    static void jniInitEventWrapper(final String msg) {
        Runnable runnable = new Runnable() {
            public void run() {
                Cocos2dxJavascriptJavaBridge.evalString(msg);
            }
        };
        Cocos2dxHelper.runOnGLThread(runnable);
    }

    public static void loadIcon(String placement) {
        OkSpin.loadIcon(placement);
    }

    /**
     * Parses orderList as a JSON array of objects with no, rid and ts fields. For
     * [{"no":"A1","rid":"r","ts":5}] one order is sent with id A1, reward r and timestamp 5, and
     * missing fields become "" or 0. A null or empty string sends null to the SDK. A parse error
     * stops at the failing element and keeps the orders parsed before it.
     */
    public static void notifyGSPubTaskPayout(String orderList, String eventParams) {
        List<GSpaceReward.GSpaceOrder> gSpaceOrderList = null;
        if (!TextUtils.isEmpty(orderList)) {
            gSpaceOrderList = new ArrayList<>();

            try {
                JSONArray jsonArray = new JSONArray(orderList);

                for (int i = 0, j = jsonArray.length(); i < j; i++) {
                    GSpaceReward.GSpaceOrder gSpaceOrder = new GSpaceReward.GSpaceOrder();
                    // optString returns an object element as its JSON text, which is parsed again
                    // here into a JSONObject.
                    JSONObject jsonObject = new JSONObject(jsonArray.optString(i));
                    gSpaceOrder.setOrderId(jsonObject.optString("no"));
                    gSpaceOrder.setRewardId(jsonObject.optString("rid"));
                    gSpaceOrder.setTimestamp(jsonObject.optLong("ts"));
                    gSpaceOrderList.add(gSpaceOrder);
                }
            } catch (JSONException e) {
                Log.w("OkSpin Bridge", "notifyGSPubTaskPayout JSONException: " + e.getMessage() + ", orderListString = " + orderList);
            }
        }

        // toMap returns null for an empty eventParams, and that null is passed straight to the
        // SDK.
        Map<String, Object> params = toMap(eventParams);
        OkSpin.notifyGSPubTaskPayout(gSpaceOrderList, params, new OkSpin.GSPubTaskPayoutCallback() {
            @Override
            public void onGSPubTaskPayoutError(Error error) {
                // The escaped JSON is wrapped in quotes, so script receives the error as a string
                // to parse.
                jniInitEventWrapper(String.format("OKSpin.listener.onGSPubTaskPayoutError('%1s')", getJsonObject(error)));
            }

            @Override
            public void onGSPubTaskPayoutSuccess() {
                jniInitEventWrapper("OKSpin.listener.onGSPubTaskPayoutSuccess()");
            }
        });

    }

    public static void notifyPubTaskCompleted(String id, String eventParams) {
        Map<String, Object> params = toMap(eventParams);
        // Both callbacks echo the id reported by the SDK, so script can match each result to its
        // task.
        OkSpin.notifyPubTaskCompleted(id, params, new OkSpin.PubTaskNotifyCallback() {
            @Override
            public void onPubTaskNotifyError(String id, Error error) {
                jniInitEventWrapper(String.format("OKSpin.listener.onPubTaskNotifyError('%1s','%2s')", id, getJsonObject(error)));
            }

            @Override
            public void onPubTaskNotifySuccess(String id) {
                jniInitEventWrapper(String.format("OKSpin.listener.onPubTaskNotifySuccess('%1s')", id));
            }
        });

    }

    public static void openGSpace(String placement) {
        OkSpin.openGSpace(placement);
    }

    public static void openInteractive(String placement) {
        OkSpin.openInteractive(placement);
    }

    public static void openOfferWall(String placement) {
        OkSpin.openOfferWall(placement);
    }

    public static void payout() {
        OkSpin.payout(new PoCallback());
    }

    public static void putString(String key, String value) {
        TestUtil.putString(Cocos2dxHelper.getActivity(), key, value);
    }

    public static void queryGSpaceRewards() {
        OkSpin.queryGSpaceRewards(new OkSpin.QueryGSpaceRewardsCallback() {
            public void onGetGSRewards(GSpaceReward reward) {
                // Carriage returns, newlines and spaces are all stripped from the reward text,
                // including spaces inside values. The text is then wrapped in a single-quoted
                // literal and passed to a GSpaceReward constructor in script.
                jniInitEventWrapper("OKSpin.listener.onGetGSRewards(new GSpaceReward('" + reward.toString().replaceAll("(\r|\n| )", "") + "'))");
            }

            public void onGetGSRewardsError(Error error) {
                jniInitEventWrapper(String.format("OKSpin.listener.onGetGSRewardsError('%1s')", getJsonObject(error)));
            }
        });
    }

    public static void queryReward() {
        OkSpin.queryRewards(new QrCallback());
    }

    public static void setForegroundEnable(boolean enable) {
        OkSpin.setForegroundEnable(enable);
    }

    /**
     * 设置JS回调结果
     *
     * @param methodName 方法名
     * @param result     回调结果
     */
    public static void setJsResult(String methodName, String result) {
        if (TextUtils.isEmpty(methodName)) {
            return;
        }
        try {
            // Does nothing when no context waits under this name. result must be a JSON object
            // string. Anything else makes the JSONObject constructor throw, the error is logged,
            // and the context stays in the map.
            if (sJsContextMap.containsKey(methodName)) {
                JsContext jsContext = sJsContextMap.get(methodName);
                if (jsContext == null) {
                    return;
                }

                Log.d("OkSpin Bridge", "setJsResult methodName: " + methodName + ", jsonResult: " + result);
                jsContext.setResult(new JSONObject(result));

                // The two-argument remove deletes the entry only if it still maps to this same
                // context. A newer context stored in the meantime by another invocation of the
                // method is kept.
                sJsContextMap.remove(methodName, jsContext);
            }
        } catch (Exception e) {
            Log.e("OkSpin Bridge", "setJsResult error: " + e.getMessage() + ", Please use the latest SDK");
        }
    }

    public static void setUserId(String userId) {
        OkSpin.setUserId(userId);
    }

    public static void showIcon(String placement, float x, float y, float width, float height) {
        IconManager.getInstance().showIcon(placement, x, y, width, height);
    }

    /**
     * Null or empty input yields "" rather than []. A list of a and b gives ["a","b"].
     */
    public static String toJsonArrayString(List<String> list) {
        if (list == null || list.isEmpty()) {
            return "";
        }
        JSONArray jsonArray = new JSONArray();
        for (String str : list) {
            jsonArray.put(str);
        }
        return jsonArray.toString();
    }

    /**
     * Returns null for a null or empty string. A string that is not a JSON object yields an empty
     * map. Only the top level is copied: {"a":1,"b":{"c":2}} maps a to 1 and b to a JSONObject.
     */
    public static Map<String, Object> toMap(String string) {
        Map<String, Object> result = null;
        if (!TextUtils.isEmpty(string)) {
            result = new HashMap<>();
            try {
                JSONObject jsonObject = new JSONObject(string);
                Iterator<String> keys = jsonObject.keys();
                while (keys.hasNext()) {
                    String key = keys.next();
                    Object value = jsonObject.opt(key);
                    if (value != null) {
                        result.put(key, value);
                    }
                }
            } catch (JSONException e) {
                Log.w("OkSpin Bridge", "String to Map JSONException: " + e.getMessage());
            }
        }
        return result;
    }

    public static void toast(String text) {
        TestUtil.showToast(Cocos2dxHelper.getActivity(), text);
    }

    /**
     * Array counterpart of the List overload, with the same rule that empty input gives "".
     */
    public static String toJsonArrayString(String[] array) {
        if (array == null || array.length == 0) {
            return "";
        }
        JSONArray jsonArray = new JSONArray();
        for (String str : array) {
            jsonArray.put(str);
        }
        return jsonArray.toString();
    }

    /**
     * Reports payout results to script. The amount is sent as a bare numeric literal, and errors
     * as an escaped JSON string.
     */
    private static class PoCallback implements OkSpin.PayoutCallback {
        public PoCallback() {
        }

        public void onPayout(int amount) {
            jniInitEventWrapper("OKSpin.listener.onPayout(" + amount + ")");
        }

        public void onPayoutError(Error error) {
            jniInitEventWrapper(String.format("OKSpin.listener.onPayoutError('%1s')", getJsonObject(error)));
        }
    }

    private static class QrCallback implements OkSpin.QueryRewardsCallback {
        public QrCallback() {
        }

        public void onGetRewards(SpinReward reward) {
            // When the reward is null or its text is empty, no script call is made, so script gets
            // no callback at all in that case.
            if (reward != null && !TextUtils.isEmpty(reward.toString())) {
                jniInitEventWrapper("OKSpin.listener.onGetRewards(new SpinReward('" + reward.toString().replaceAll("(\r|\n| )", "") + "'))");
            }
        }

        public void onGetRewardsError(Error error) {
            jniInitEventWrapper(String.format("OKSpin.listener.onGetRewardsError('%1s')", getJsonObject(error)));
        }
    }

    /**
     * Maps each SDK lifecycle event to an OKSpin.listener call, using script names such as
     * onGSpaceClosed and onIconLoadSuccess. Only the GSpace and user-interaction handlers catch
     * Throwable. The other handlers let exceptions reach the SDK caller.
     */
    private static class SpinListener implements OkSpin.SpinListener {
        public SpinListener() {
        }

        public void onGSpaceClose(String placement) {
            try {
                jniInitEventWrapper("OKSpin.listener.onGSpaceClosed('" + placement + "')");
            } catch (Throwable t) {
                Log.e("OkSpin Bridge", "onGSpaceClose error: " + t.getMessage() + ", Please use the latest SDK");
            }
        }

        public void onGSpaceOpen(String placement) {
            try {
                jniInitEventWrapper("OKSpin.listener.onGSpaceOpened('" + placement + "')");
            } catch (Throwable t) {
                Log.e("OkSpin Bridge", "onGSpaceOpen error: " + t.getMessage() + ", Please use the latest SDK");
            }
        }

        public void onGSpaceOpenFailed(String placement, Error error) {
            try {
                jniInitEventWrapper(String.format("OKSpin.listener.onGSpaceOpenFailed('" + placement + "','%1s')", getJsonObject(error)));
            } catch (Throwable t) {
                Log.e("OkSpin Bridge", "onGSpaceOpenFailed error: " + t.getMessage() + ", Please use the latest SDK");
            }
        }

        public void onIconClick(String placement) {
            jniInitEventWrapper("OKSpin.listener.onIconClicked('" + placement + "')");
        }

        public void onIconLoadFailed(String placement, Error error) {
            jniInitEventWrapper(String.format("OKSpin.listener.onIconLoadFailed('" + placement + "','%1s')", getJsonObject(error)));
        }

        public void onIconReady(String placement) {
            // The container is created before the load-success script is queued, so it already
            // exists when script reacts to onIconLoadSuccess.
            IconManager.getInstance().createContainer();
            jniInitEventWrapper("OKSpin.listener.onIconLoadSuccess('" + placement + "')");
        }

        public void onIconShowFailed(String placement, Error error) {
            jniInitEventWrapper(String.format("OKSpin.listener.onIconShowFailed('" + placement + "','%1s')", getJsonObject(error)));
        }

        public void onInitFailed(Error error) {
            jniInitEventWrapper(String.format("OKSpin.listener.onInitFailed('%1s')", getJsonObject(error)));
        }

        public void onInitSuccess() {
            jniInitEventWrapper("OKSpin.listener.onInitSuccess()");
        }

        public void onInteractiveClose(String placement) {
            jniInitEventWrapper("OKSpin.listener.onInteractiveClosed('" + placement + "')");
        }

        public void onInteractiveOpen(String placement) {
            jniInitEventWrapper("OKSpin.listener.onInteractiveOpened('" + placement + "')");
        }

        public void onInteractiveOpenFailed(String placement, Error error) {
            jniInitEventWrapper(String.format("OKSpin.listener.onInteractiveOpenFailed('" + placement + "','%1s')", getJsonObject(error)));
        }

        public void onOfferWallClose(String placement) {
            jniInitEventWrapper("OKSpin.listener.onOfferWallClosed('" + placement + "')");
        }

        public void onOfferWallOpen(String placement) {
            jniInitEventWrapper("OKSpin.listener.onOfferWallOpened('" + placement + "')");
        }

        public void onOfferWallOpenFailed(String placement, Error error) {
            jniInitEventWrapper(String.format("OKSpin.listener.onOfferWallOpenFailed('" + placement + "','%1s')", getJsonObject(error)));
        }

        public void onUserInteraction(String placement, String event) {
            try {
                // event is free text, so it is escaped before it goes into the single-quoted
                // literal.
                jniInitEventWrapper(String.format("OKSpin.listener.onUserInteraction('" + placement + "','%1s')", escapeJsString(event)));
            } catch (Throwable t) {
                Log.e("OkSpin Bridge", "onUserInteraction error: " + t.getMessage() + ", Please use the latest SDK");
            }
        }
    }
}

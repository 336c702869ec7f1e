// Stand-in for the OkSpin SDK's OkSpin: init, placements (icon, GSpace, interactive, offer wall)
// with their events to the listener, reward queries and payout, pub-task notifications, and the
// JS methods the SDK's pages call. Results come on the main looper. Without the SDK's screens
// nothing is earned, so rewards are empty and payouts are 0.
package com.jalvivik.ok.gp;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.view.View;
import android.webkit.ValueCallback;
import android.widget.ImageView;

import com.jalvivik.ok.gp.model.GSpaceReward;
import com.jalvivik.ok.gp.model.SpinReward;
import com.jalvivik.ok.gp.utils.Error;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import org.json.JSONObject;

public class OkSpin {
    /** Set only by tests: calls fail with this message. */
    public static String failure;

    private static final Handler handler = new Handler(Looper.getMainLooper());
    private static final Map<String, JsConsumer> jsMethods = new HashMap<String, JsConsumer>();
    private static final Set<String> readyIcons = new HashSet<String>();
    private static SpinListener listener;
    private static boolean debug;
    private static boolean init;
    private static boolean foregroundEnable = true;
    private static String userId;

    public interface SpinListener {
        void onInitSuccess();
        void onInitFailed(Error error);
        void onIconReady(String placement);
        void onIconLoadFailed(String placement, Error error);
        void onIconShowFailed(String placement, Error error);
        void onIconClick(String placement);
        void onGSpaceOpen(String placement);
        void onGSpaceOpenFailed(String placement, Error error);
        void onGSpaceClose(String placement);
        void onInteractiveOpen(String placement);
        void onInteractiveOpenFailed(String placement, Error error);
        void onInteractiveClose(String placement);
        void onOfferWallOpen(String placement);
        void onOfferWallOpenFailed(String placement, Error error);
        void onOfferWallClose(String placement);
        void onUserInteraction(String placement, String event);
    }

    public interface PayoutCallback {
        void onPayout(int amount);
        void onPayoutError(Error error);
    }

    public interface QueryRewardsCallback {
        void onGetRewards(SpinReward reward);
        void onGetRewardsError(Error error);
    }

    public interface QueryGSpaceRewardsCallback {
        void onGetGSRewards(GSpaceReward reward);
        void onGetGSRewardsError(Error error);
    }

    public interface PubTaskNotifyCallback {
        void onPubTaskNotifySuccess(String id);
        void onPubTaskNotifyError(String id, Error error);
    }

    public interface GSPubTaskPayoutCallback {
        void onGSPubTaskPayoutSuccess();
        void onGSPubTaskPayoutError(Error error);
    }

    /** The error a call gets now, or null when it can go ahead. */
    private static Error error() {
        if (failure != null) {
            return new Error(-1, failure);
        }
        return init ? null : new Error(1001, "OkSpin is not initialized");
    }

    private static void post(Runnable runnable) {
        handler.post(runnable);
    }

    public static void debug(boolean enable) {
        debug = enable;
    }

    public static void setListener(SpinListener spinListener) {
        listener = spinListener;
    }

    public static void initSDK(final String appKey) {
        post(new Runnable() {
            public void run() {
                if (failure != null || TextUtils.isEmpty(appKey)) {
                    listener.onInitFailed(new Error(1000, failure != null ? failure : "empty app key"));
                    return;
                }
                init = true;
                listener.onInitSuccess();
            }
        });
    }

    public static boolean isInit() {
        return init;
    }

    /** Forgets what init and the placements set up. */
    public static void clear() {
        init = false;
        userId = null;
        readyIcons.clear();
    }

    public static boolean isForegroundEnable() {
        return foregroundEnable;
    }

    public static void setForegroundEnable(boolean enable) {
        foregroundEnable = enable;
    }

    public static String getUserId() {
        if (userId == null) {
            userId = UUID.randomUUID().toString();
        }
        return userId;
    }

    public static void setUserId(String id) {
        userId = id;
    }

    public static boolean isIconReady(String placement) {
        return readyIcons.contains(placement);
    }

    public static boolean isGSpaceReady(String placement) {
        return init && !TextUtils.isEmpty(placement);
    }

    public static boolean isInteractiveReady(String placement) {
        return init && !TextUtils.isEmpty(placement);
    }

    public static boolean isOfferWallReady(String placement) {
        return init && !TextUtils.isEmpty(placement);
    }

    public static void loadIcon(final String placement) {
        post(new Runnable() {
            public void run() {
                Error error = error();
                if (error != null) {
                    listener.onIconLoadFailed(placement, error);
                    return;
                }
                readyIcons.add(placement);
                listener.onIconReady(placement);
            }
        });
    }

    /** The placement's icon view, or null (and onIconShowFailed) when it is not loaded. */
    public static View showIcon(Activity activity, final String placement) {
        if (!readyIcons.contains(placement)) {
            listener.onIconShowFailed(placement, new Error(1002, "icon is not ready"));
            return null;
        }
        // A blank ImageView with no icon image in it, unlike the SDK's icon view.
        ImageView icon = new ImageView(activity);
        icon.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                listener.onIconClick(placement);
            }
        });
        return icon;
    }

    /**
     * Only the open callback comes here because no screen is shown, so onGSpaceClose, which the
     * SDK sends when its screen closes, never follows.
     */
    public static void openGSpace(final String placement) {
        post(new Runnable() {
            public void run() {
                Error error = error();
                if (error != null) {
                    listener.onGSpaceOpenFailed(placement, error);
                } else {
                    listener.onGSpaceOpen(placement);
                }
            }
        });
    }

    /**
     * As with GSpace, no screen opens, so onInteractiveClose never follows the open callback.
     */
    public static void openInteractive(final String placement) {
        post(new Runnable() {
            public void run() {
                Error error = error();
                if (error != null) {
                    listener.onInteractiveOpenFailed(placement, error);
                } else {
                    listener.onInteractiveOpen(placement);
                }
            }
        });
    }

    /**
     * No offer wall opens, so onOfferWallClose never follows the open callback.
     */
    public static void openOfferWall(final String placement) {
        post(new Runnable() {
            public void run() {
                Error error = error();
                if (error != null) {
                    listener.onOfferWallOpenFailed(placement, error);
                } else {
                    listener.onOfferWallOpen(placement);
                }
            }
        });
    }

    public static void payout(final PayoutCallback callback) {
        post(new Runnable() {
            public void run() {
                Error error = error();
                if (error != null) {
                    callback.onPayoutError(error);
                } else {
                    callback.onPayout(0);
                }
            }
        });
    }

    public static void queryRewards(final QueryRewardsCallback callback) {
        post(new Runnable() {
            public void run() {
                Error error = error();
                if (error != null) {
                    callback.onGetRewardsError(error);
                } else {
                    callback.onGetRewards(new SpinReward(getUserId(), 0));
                }
            }
        });
    }

    public static void queryGSpaceRewards(final QueryGSpaceRewardsCallback callback) {
        post(new Runnable() {
            public void run() {
                Error error = error();
                if (error != null) {
                    callback.onGetGSRewardsError(error);
                } else {
                    callback.onGetGSRewards(new GSpaceReward(new ArrayList<GSpaceReward.GSpaceOrder>()));
                }
            }
        });
    }

    public static void notifyPubTaskCompleted(final String id, Map<String, Object> params, final PubTaskNotifyCallback callback) {
        post(new Runnable() {
            public void run() {
                Error error = TextUtils.isEmpty(id) ? new Error(1003, "empty task id") : error();
                if (error != null) {
                    callback.onPubTaskNotifyError(id, error);
                } else {
                    callback.onPubTaskNotifySuccess(id);
                }
            }
        });
    }

    public static void notifyGSPubTaskPayout(final List<GSpaceReward.GSpaceOrder> orders, Map<String, Object> params, final GSPubTaskPayoutCallback callback) {
        post(new Runnable() {
            public void run() {
                Error error = orders == null || orders.isEmpty() ? new Error(1004, "no orders") : error();
                if (error != null) {
                    callback.onGSPubTaskPayoutError(error);
                } else {
                    callback.onGSPubTaskPayoutSuccess();
                }
            }
        });
    }

    public static void addJsMethod(String methodName, JsConsumer consumer) {
        jsMethods.put(methodName, consumer);
    }

    /** How an SDK page calls a JS method the app added; the result goes back to the page. */
    public static void callJsMethod(String methodName, String params, ValueCallback<JSONObject> page) {
        JsConsumer consumer = jsMethods.get(methodName);
        if (consumer != null) {
            consumer.apply(new JsContext(params, page));
        }
    }
}

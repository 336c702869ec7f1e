// Stand-in for the OkSpin SDK's GSpaceReward: the user's GSpace orders awaiting payout, as JSON
// text with the keys the bridge reads back ("no", "rid", "ts").
package com.jalvivik.ok.gp.model;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.List;

public class GSpaceReward {
    private final List<GSpaceOrder> orders;

    public GSpaceReward(List<GSpaceOrder> orders) {
        this.orders = orders;
    }

    @Override
    public String toString() {
        try {
            JSONArray array = new JSONArray();
            for (GSpaceOrder order : orders) {
                array.put(new JSONObject().put("no", order.orderId).put("rid", order.rewardId).put("ts", order.timestamp));
            }
            return new JSONObject().put("orders", array).toString();
        } catch (JSONException e) {
            return "";
        }
    }

    public static class GSpaceOrder {
        private String orderId;
        private String rewardId;
        private long timestamp;

        public void setOrderId(String orderId) {
            this.orderId = orderId;
        }

        public void setRewardId(String rewardId) {
            this.rewardId = rewardId;
        }

        public void setTimestamp(long timestamp) {
            this.timestamp = timestamp;
        }
    }
}

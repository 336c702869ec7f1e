// Stand-in for the OkSpin SDK's SpinReward: the user's unpaid spin reward, as JSON text.
package com.jalvivik.ok.gp.model;

import org.json.JSONException;
import org.json.JSONObject;

public class SpinReward {
    private final String userId;
    private final int amount;

    public SpinReward(String userId, int amount) {
        this.userId = userId;
        this.amount = amount;
    }

    @Override
    public String toString() {
        try {
            return new JSONObject().put("uid", userId).put("amount", amount).toString();
        } catch (JSONException e) {
            return "";
        }
    }
}

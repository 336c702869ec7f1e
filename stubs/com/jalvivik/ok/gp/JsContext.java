// Stand-in for the OkSpin SDK's JsContext: one call of an added JS method from an SDK page; the
// result goes back to that page.
package com.jalvivik.ok.gp;

import android.webkit.ValueCallback;

import org.json.JSONObject;

public class JsContext {
    private final String params;
    private final ValueCallback<JSONObject> page;

    JsContext(String params, ValueCallback<JSONObject> page) {
        this.params = params;
        this.page = page;
    }

    public String getParams() {
        return params;
    }

    public void setResult(JSONObject result) {
        page.onReceiveValue(result);
    }
}

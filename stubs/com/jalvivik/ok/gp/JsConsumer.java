// Stand-in for the OkSpin SDK's JsConsumer: a JS method the app adds for the SDK's pages.
package com.jalvivik.ok.gp;

public interface JsConsumer {
    void apply(JsContext jsContext);
}

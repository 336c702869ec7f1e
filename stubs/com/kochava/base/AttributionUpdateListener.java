// Stand-in for Kochava's (legacy com.kochava.base) AttributionUpdateListener: told the install's
// attribution JSON when it is retrieved.
package com.kochava.base;

public interface AttributionUpdateListener {
    void onAttributionUpdated(String attribution);
}

// Stand-in for the Facebook SDK's AccessToken: the signed-in user's token and its permissions.
package com.facebook;

import java.util.Collection;
import java.util.HashSet;
import java.util.Set;

public class AccessToken {
    private static AccessToken current;

    private final Set<String> permissions;

    /**
     * Holds permissions only; the SDK's token also carries the token string, ids and expiry.
     */
    public AccessToken(Collection<String> permissions) {
        this.permissions = new HashSet<String>(permissions);
    }

    public static AccessToken getCurrentAccessToken() {
        return current;
    }

    public static void setCurrentAccessToken(AccessToken token) {
        current = token;
    }

    public Set<String> getPermissions() {
        return permissions;
    }
}

// Stand-in for the Facebook SDK's LoginManager: with no Facebook app or server here, a login is
// granted the permissions asked for at once; logout drops the token.
package com.facebook.login;

import android.app.Activity;

import com.facebook.AccessToken;

import java.util.Collection;

public class LoginManager {
    private static LoginManager instance;

    public static LoginManager getInstance() {
        if (instance == null) {
            instance = new LoginManager();
        }
        return instance;
    }

    public void logInWithReadPermissions(Activity activity, Collection<String> permissions) {
        AccessToken.setCurrentAccessToken(new AccessToken(permissions));
    }

    public void logOut() {
        AccessToken.setCurrentAccessToken(null);
    }
}

/*
 * A lazily created singleton that drives the Facebook SDK with the current Cocos2dx activity.
 * login asks only for the public_profile read permission, logout ends the session, and share shows
 * the share dialog with one local photo.
 */
package com.plugin.ads;

import android.net.Uri;

import com.facebook.login.LoginManager;
import com.facebook.share.model.SharePhoto;
import com.facebook.share.model.SharePhotoContent;
import com.facebook.share.widget.ShareDialog;

import java.io.File;
import java.util.Arrays;

import org.cocos2dx.lib.Cocos2dxHelper;

/**
 * Facebook sign-in and sharing for the script, done with the current activity.
 */
public class FacebookManager {
    private static FacebookManager instance;

    public static FacebookManager getInstance() {
        if (instance == null) {
            instance = new FacebookManager();
        }
        return instance;
    }

    public void login() {
        LoginManager.getInstance().logInWithReadPermissions(Cocos2dxHelper.getActivity(), Arrays.asList("public_profile"));
    }

    public void logout() {
        LoginManager.getInstance().logOut();
    }

    /**
     * Shares the image the game saved under its writable path with that name.
     */
    public void share(String shareImageName) {
        // The name is joined to the game's writable path and passed as a file URI, e.g. shot.png
        // becomes a file under that path.
        File image = new File(Cocos2dxHelper.getWritablePath(), shareImageName);
        SharePhotoContent content = new SharePhotoContent.Builder()
                .addPhoto(new SharePhoto.Builder().setImageUrl(Uri.fromFile(image)).build())
                .build();
        ShareDialog.show(Cocos2dxHelper.getActivity(), content);
    }
}

/*
 * Decides whether a ShareContent subclass can be shared through this dialog. b accepts a class if
 * either d or c accepts it. d accepts link and Open Graph content outright, and accepts photo
 * content only when AccessToken.q() returns true. c maps the class to a DialogFeature through e,
 * then passes that feature to DialogPresenter.a and returns its result.
 */
package com.facebook.share.a;

import com.facebook.AccessToken;
import com.facebook.internal.CallbackManagerImpl;
import com.facebook.internal.DialogFeature;
import com.facebook.internal.DialogPresenter;
import com.facebook.internal.i;
import com.facebook.share.internal.CameraEffectFeature;
import com.facebook.share.internal.OpenGraphActionDialogFeature;
import com.facebook.share.internal.ShareDialogFeature;
import com.facebook.share.internal.ShareStoryFeature;
import com.facebook.share.model.ShareCameraEffectContent;
import com.facebook.share.model.ShareContent;
import com.facebook.share.model.ShareLinkContent;
import com.facebook.share.model.ShareMediaContent;
import com.facebook.share.model.ShareOpenGraphContent;
import com.facebook.share.model.SharePhotoContent;
import com.facebook.share.model.ShareStoryContent;
import com.facebook.share.model.ShareVideoContent;

public final class a_2 extends i {
    /**
     * Request code read from the Share offset of CallbackManagerImpl, fixed once when the class
     * loads.
     */
    private static final int b = CallbackManagerImpl.RequestCodeOffset.Share.f();

    /**
     * d runs first, so a class it accepts never reaches DialogPresenter; for example,
     * ShareLinkContent returns true from d alone.
     */
    public static boolean b(Class<? extends ShareContent> cls) {
        return d(cls) || c(cls);
    }

    private static boolean c(Class<? extends ShareContent> cls) {
        DialogFeature dialogMode = e(cls);
        return dialogMode != null && DialogPresenter.a(dialogMode);
    }

    /**
     * Video, media, camera effect and story content always fail this check and can pass only
     * through c.
     */
    private static boolean d(Class<? extends ShareContent> cls) {
        return ShareLinkContent.class.isAssignableFrom(cls) || ShareOpenGraphContent.class.isAssignableFrom(cls) || (SharePhotoContent.class.isAssignableFrom(cls) && AccessToken.q());
    }

    /**
     * Checks run in a fixed order and the first match wins, so a class extending two listed types
     * gets the earlier feature. A class matching none yields null, which c turns into false.
     */
    private static DialogFeature e(Class<? extends ShareContent> cls) {
        if (ShareLinkContent.class.isAssignableFrom(cls)) {
            return ShareDialogFeature.SHARE_DIALOG;
        }
        if (SharePhotoContent.class.isAssignableFrom(cls)) {
            return ShareDialogFeature.PHOTOS;
        }
        if (ShareVideoContent.class.isAssignableFrom(cls)) {
            return ShareDialogFeature.VIDEO;
        }
        if (ShareOpenGraphContent.class.isAssignableFrom(cls)) {
            return OpenGraphActionDialogFeature.OG_ACTION_DIALOG;
        }
        if (ShareMediaContent.class.isAssignableFrom(cls)) {
            return ShareDialogFeature.MULTIMEDIA;
        }
        if (ShareCameraEffectContent.class.isAssignableFrom(cls)) {
            return CameraEffectFeature.SHARE_CAMERA_EFFECT;
        }
        if (ShareStoryContent.class.isAssignableFrom(cls)) {
            return ShareStoryFeature.SHARE_STORY_ASSET;
        }
        return null;
    }
}

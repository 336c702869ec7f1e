// Stand-in for the Facebook SDK's ShareDialog: hands the photos to the Facebook app's share
// screen from the activity.
package com.facebook.share.widget;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;

import com.facebook.share.model.ShareContent;
import com.facebook.share.model.SharePhoto;
import com.facebook.share.model.SharePhotoContent;

import java.util.ArrayList;

public class ShareDialog {
    public static void show(Activity activity, ShareContent content) {
        ArrayList<Uri> images = new ArrayList<Uri>();
        // Non-photo content throws ClassCastException here; the SDK's dialog also shares links and
        // video.
        for (SharePhoto photo : ((SharePhotoContent) content).getPhotos()) {
            images.add(photo.getImageUrl());
        }
        Intent intent = new Intent(Intent.ACTION_SEND_MULTIPLE)
                .setPackage("com.facebook.katana")
                .setType("image/*")
                .putParcelableArrayListExtra(Intent.EXTRA_STREAM, images);
        activity.startActivity(intent);
    }
}

/*
 * Stand-in for Facebook's ShareDialog (the Facebook app and service are not rebuilt here). show()
 * hands the share to the Facebook app as a SEND Intent that the activity starts, carrying the
 * hashtag as text and the photos as bitmaps.
 */
package com.facebook.share.widget;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;

import com.facebook.share.model.SharePhoto;
import com.facebook.share.model.SharePhotoContent;

import java.util.ArrayList;

public class ShareDialog {
    public static final String FACEBOOK_PACKAGE = "com.facebook.katana";
    public static final String EXTRA_PHOTOS = "com.facebook.share.PHOTOS";

    private final Activity activity;

    public ShareDialog(Activity activity) {
        this.activity = activity;
    }

    public void show(SharePhotoContent content) {
        ArrayList<Bitmap> bitmaps = new ArrayList<>();
        for (SharePhoto photo : content.getPhotos()) {
            bitmaps.add(photo.getBitmap());
        }
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setPackage(FACEBOOK_PACKAGE);
        intent.setType("image/*");
        if (content.getShareHashtag() != null) {
            intent.putExtra(Intent.EXTRA_TEXT, content.getShareHashtag().getHashtag());
        }
        intent.putParcelableArrayListExtra(EXTRA_PHOTOS, bitmaps);
        activity.startActivity(intent);
    }
}

// Stand-in for the Facebook SDK's ShareDialog: starts the share screen for a result and reads its answer.
package com.facebook.share.widget;

import android.app.Activity;
import android.content.Intent;
import android.os.Parcelable;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.share.Sharer;
import com.facebook.share.model.SharePhoto;
import com.facebook.share.model.SharePhotoContent;
import java.util.ArrayList;

public class ShareDialog {
    public static final int REQUEST_CODE = 0xFB02;
    public static final String ACTION_SHARE = "com.facebook.SHARE";
    public static final String EXTRA_PHOTOS = "photos";
    public static final String EXTRA_ERROR = "error";

    private final Activity activity;

    public ShareDialog(Activity activity) {
        this.activity = activity;
    }

    public void registerCallback(CallbackManager callbackManager, final FacebookCallback<Sharer.Result> callback) {
        ((CallbackManager.Impl) callbackManager).register(REQUEST_CODE, (requestCode, resultCode, data) -> {
            String error = data == null ? null : data.getStringExtra(EXTRA_ERROR);
            if (resultCode != Activity.RESULT_OK) {
                callback.onCancel();
            } else if (error != null) {
                callback.onError(new FacebookException(error));
            } else {
                callback.onSuccess(new Sharer.Result());
            }
            return true;
        });
    }

    public void show(SharePhotoContent content) {
        ArrayList<Parcelable> bitmaps = new ArrayList<>();
        for (SharePhoto photo : content.getPhotos()) {
            bitmaps.add(photo.getBitmap());
        }
        activity.startActivityForResult(new Intent(ACTION_SHARE).putParcelableArrayListExtra(EXTRA_PHOTOS, bitmaps),
                REQUEST_CODE);
    }
}

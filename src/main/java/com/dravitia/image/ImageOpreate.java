package com.dravitia.image;

import android.content.Intent;

/**
 * Receives the host activity's results for image requests. Nothing in this client starts one
 * yet, so every request code is left to the SDK.
 */
public class ImageOpreate {
    private static ImageOpreate mInstance;

    public static ImageOpreate getInstance() {
        if (mInstance == null) {
            mInstance = new ImageOpreate();
        }
        return mInstance;
    }

    public void ActivityResult(int requestCode, int resultCode, Intent data) {
    }
}

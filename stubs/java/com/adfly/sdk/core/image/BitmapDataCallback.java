package com.adfly.sdk.core.image;

import android.graphics.Bitmap;

/** Stand-in for the AdFly SDK's bitmap callback. */
public interface BitmapDataCallback {
    void onResult(Bitmap bitmap);

    void onFailure();
}

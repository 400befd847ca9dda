/*
 * Receives either a bitmap result or an error message.
 */
package com.meldelia.seabattle.lib.sdk;

import android.graphics.Bitmap;

public interface Callback<T> {
    void onSuccess(Bitmap bitmap);
    void onError(String error);
}

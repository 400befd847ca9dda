package com.jaldedex.xutils.bitmap.download;

import android.content.Context;

import com.jaldedex.xutils.BitmapUtils;

import java.io.OutputStream;

/** Copies an image source into a stream. */
public abstract class Downloader {
    private Context context;

    public Context getContext() {
        return context;
    }

    public void setContext(Context context) {
        this.context = context;
    }

    /** 30 days in ms. */
    public long getDefaultExpiry() {
        return 30L * 24 * 3600 * 1000;
    }

    public int getDefaultConnectTimeout() {
        return 15000;
    }

    public int getDefaultReadTimeout() {
        return 15000;
    }

    /** Copies uri into outputStream; returns the expiry time in ms, or -1 on failure or cancel. */
    public abstract long downloadToStream(String uri, OutputStream outputStream, BitmapUtils.BitmapLoadTask<?> task);
}

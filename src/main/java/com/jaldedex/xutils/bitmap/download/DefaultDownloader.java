/*
 * Copies an image source into a caller-supplied output stream, reports progress to a bitmap load
 * task, and returns the time at which the cached copy should expire. It returns -1 on cancellation
 * or failure. The source is chosen by the uri prefix: "/" reads a local file, "assets/" reads an
 * app asset, and anything else is opened as a URL.
 */
package com.jaldedex.xutils.bitmap.download;

import com.jaldedex.xutils.BitmapUtils;
import com.jaldedex.xutils.util.IOUtils;
import com.jaldedex.xutils.util.LogUtils;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.FileInputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;
import java.net.URLConnection;

public class DefaultDownloader extends Downloader {

    @Override
    public long downloadToStream(String uri, OutputStream outputStream, BitmapUtils.BitmapLoadTask<?> task) {
        long expiration = -1;
        // A null task, a cancelled task or a missing target container returns -1 before any stream
        // is opened.
        if (task == null || task.isCancelled() || task.getTargetContainer() == null) return expiration;

        BufferedInputStream bis = null;
        try {
            long total;
            long current = 0;
            if (uri.startsWith("/")) {
                FileInputStream fis = new FileInputStream(uri);
                bis = new BufferedInputStream(fis);
                // For files and assets, available() gives the byte estimate used as the progress
                // total.
                total = fis.available();
                expiration = System.currentTimeMillis() + getDefaultExpiry();
            } else if (uri.startsWith("assets/")) {
                // substring(7) drops the "assets/" prefix, so "assets/img/a.png" opens
                // "img/a.png".
                InputStream fis = getContext().getAssets().open(uri.substring(7, uri.length()));
                bis = new BufferedInputStream(fis);
                total = fis.available();
                expiration = Long.MAX_VALUE;
            } else {
                URL url = new URL(uri);
                URLConnection conn = url.openConnection();
                conn.setConnectTimeout(getDefaultConnectTimeout());
                conn.setReadTimeout(getDefaultReadTimeout());
                bis = new BufferedInputStream(conn.getInputStream());
                expiration = conn.getExpiration();
                // URLConnection.getExpiration returns 0 when the server sends no expiry, and any
                // past time counts the same way: such values become now plus the default expiry.
                expiration = expiration < System.currentTimeMillis() ? System.currentTimeMillis()
                        + getDefaultExpiry() : expiration;
                // getContentLength is -1 when the length is unknown, and that -1 is passed on as
                // the progress total.
                total = conn.getContentLength();
            }
            // The task is checked again here because opening the source can block long enough for
            // the task to be cancelled or the view to go away.
            if (task.isCancelled() || task.getTargetContainer() == null) {
                expiration = -1;
                return expiration;
            }
            byte[] buffer = new byte[4096];
            int len;
            BufferedOutputStream bos = new BufferedOutputStream(outputStream);
            while ((len = bis.read(buffer)) != -1) {
                bos.write(buffer, 0, len);
                current += len;
                // Cancellation is checked after every 4096-byte chunk, and returning here skips
                // the flush, so bytes still held in bos may never reach outputStream.
                if (task.isCancelled() || task.getTargetContainer() == null) {
                    expiration = -1;
                    return expiration;
                }
                task.updateProgress(total, current);
            }
            bos.flush();
        } catch (Throwable e) {
            // Any Throwable, including a malformed URL or a missing file, is logged and reported
            // as -1.
            expiration = -1;
            LogUtils.e(e.getMessage(), e);
        } finally {
            // Only the input side is closed here; outputStream is not closed by this method.
            IOUtils.closeQuietly(bis);
        }
        return expiration;
    }
}

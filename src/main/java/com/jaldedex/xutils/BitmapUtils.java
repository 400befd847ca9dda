package com.jaldedex.xutils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;

import com.jaldedex.xutils.bitmap.download.DefaultDownloader;
import com.jaldedex.xutils.bitmap.download.Downloader;

import java.io.ByteArrayOutputStream;
import java.util.WeakHashMap;

/** Loads images into views on a worker thread. */
public class BitmapUtils {
    /** Each view's latest task; an older task for the same view counts as cancelled. */
    private static final WeakHashMap<View, BitmapLoadTask<?>> TASKS = new WeakHashMap<>();
    private final Downloader downloader = new DefaultDownloader();

    public BitmapUtils(Context context) {
        downloader.setContext(context);
    }

    /** Loads uri (a file path, "assets/..." or a URL) and shows it in container on the UI thread. */
    public void display(View container, String uri) {
        BitmapLoadTask<View> task = new BitmapLoadTask<>(container);
        synchronized (TASKS) {
            TASKS.put(container, task);
        }
        new Thread(new Runnable() {
            @Override
            public void run() {
                task.load(uri);
            }
        }).start();
    }

    /** One load into one view. */
    public class BitmapLoadTask<T extends View> {
        private final T container;
        private long total, current;

        BitmapLoadTask(T container) {
            this.container = container;
        }

        public boolean isCancelled() {
            synchronized (TASKS) {
                return TASKS.get(container) != this;
            }
        }

        /** The view, or null once a newer task took it over. */
        public T getTargetContainer() {
            return isCancelled() ? null : container;
        }

        /** Records the bytes read so far out of total (-1 when unknown). */
        public void updateProgress(long total, long current) {
            this.total = total;
            this.current = current;
        }

        void load(String uri) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            Bitmap b = downloader.downloadToStream(uri, out, this) < 0 ? null
                    : BitmapFactory.decodeByteArray(out.toByteArray(), 0, out.size());
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    synchronized (TASKS) {
                        if (TASKS.get(container) != BitmapLoadTask.this) {
                            return;
                        }
                        TASKS.remove(container);
                    }
                    if (b == null) {
                        return;
                    }
                    if (container instanceof ImageView) {
                        ((ImageView) container).setImageBitmap(b);
                    } else {
                        container.setBackground(new BitmapDrawable(container.getResources(), b));
                    }
                }
            });
        }
    }
}

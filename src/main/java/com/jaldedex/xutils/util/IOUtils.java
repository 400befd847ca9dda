package com.jaldedex.xutils.util;

import java.io.Closeable;

public class IOUtils {
    /** Closes c if not null, ignoring failures. */
    public static void closeQuietly(Closeable c) {
        if (c != null) try {
            c.close();
        } catch (Throwable ignored) {
        }
    }
}

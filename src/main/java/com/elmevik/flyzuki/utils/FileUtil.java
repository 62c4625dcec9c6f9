package com.elmevik.flyzuki.utils;

import android.graphics.Bitmap;

import java.net.URLConnection;

/**
 * File helpers for attachments.
 */
public class FileUtil {

    /**
     * Bytes the bitmap's pixels take.
     */
    public static long getBitmapSize(Bitmap bitmap) {
        return bitmap.getByteCount();
    }

    /**
     * Mime type from the file name's extension, e.g. "image/jpeg" for "a.jpg"; null if unknown.
     */
    public static String getMimeType(String fileName) {
        return fileName == null ? null : URLConnection.guessContentTypeFromName(fileName);
    }
}

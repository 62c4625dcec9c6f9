package com.elmevik.flyzuki.utils;

import android.net.Uri;

import java.net.MalformedURLException;
import java.net.URL;

/**
 * Urls utils.
 */
public class UrlUtils {
    /**
     * Get name from url.
     *
     * @param avatarUrl url.
     * @return url file name.
     */
    public static String getNameFromUrl(String avatarUrl) {
        String value = "";
        try {
            URL url = new URL(avatarUrl);
            // A path of "/" splits to an empty array, which the length check handles. A trailing
            // "/" is dropped by split, so "/a/" gives "a".
            String[] tokens = url.getPath().split("/");
            value = tokens.length > 0 ? tokens[tokens.length - 1] : "";
            tokens = value.split("\\.");
            if (tokens.length > 0) {
                value = tokens[0];
            }
        } catch (MalformedURLException e) {
            // Malformed urls yield an empty name.
        }

        return value;
    }

    /**
     * Get name from url.
     *
     * @param avatarUrl url.
     * @param prefix    prefix.
     * @return url file name.
     */
    public static String getNameFromUrl(String avatarUrl, String prefix) {
        return prefix + "_" + getNameFromUrl(avatarUrl);
    }

    /**
     * Rebuilds a builder from the parsed parts so callers can change the path or query before
     * building again.
     */
    public static Uri.Builder uriBuilderFromStringUri(String uri) {
        Uri u = Uri.parse(uri);
        Uri.Builder builder = new Uri.Builder();
        builder.encodedAuthority(u.getEncodedAuthority());
        builder.encodedFragment(u.getEncodedFragment());
        builder.scheme(u.getScheme());
        builder.encodedPath(u.getEncodedPath());
        builder.encodedQuery(u.getEncodedQuery());
        return builder;
    }
}

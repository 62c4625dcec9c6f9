package com.elmevik.flyzuki.utils;

import org.apache.commons.lang.StringUtils;

import java.util.Collection;

/**
 * Collection helpers.
 */
public class ArrayUtils {

    /**
     * Joins the values' toString with the separator, e.g. [a, b] and ", " give "a, b".
     */
    public static String join(Collection<?> values, String separator) {
        return StringUtils.join(values, separator);
    }
}

package com.elmevik.flyzuki.utils;

import org.apache.commons.lang.StringUtils;

import java.util.Collection;

/**
 * Collection helpers.
 */
public class ArrayUtils {

    /**
     * Joins the values' toString with the separator, e.g. [a, b] and ", " give "a, b"; no values give "".
     */
    public static String join(Collection<?> values, String separator) {
        return values == null ? "" : StringUtils.join(values, separator);
    }
}

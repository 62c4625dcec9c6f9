package com.elmevik.flyzuki.utils;

import org.apache.commons.beanutils.BeanUtilsBean;

import java.lang.reflect.InvocationTargetException;

/**
 * copyProperties that leaves a destination property as it is when the origin's value is null.
 */
public class NullAwareBeanUtils extends BeanUtilsBean {

    private static final NullAwareBeanUtils instance = new NullAwareBeanUtils();

    public static NullAwareBeanUtils getInstance() {
        return instance;
    }

    @Override
    public void copyProperty(Object dest, String name, Object value)
            throws IllegalAccessException, InvocationTargetException {
        if (value != null) {
            super.copyProperty(dest, name, value);
        }
    }
}

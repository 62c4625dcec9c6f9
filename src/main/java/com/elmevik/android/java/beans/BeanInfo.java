package com.elmevik.android.java.beans;

/**
 * Describes a bean; the port uses it only as the base type of its BeanInfo interfaces.
 */
public abstract interface BeanInfo
{
}

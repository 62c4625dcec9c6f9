package com.elmevik.android.java.beans.beancontext;

/**
 * A bean context that offers services from BeanContextServiceProviders to its children.
 */
public abstract interface BeanContextServices extends BeanContext, BeanContextServicesListener
{
}

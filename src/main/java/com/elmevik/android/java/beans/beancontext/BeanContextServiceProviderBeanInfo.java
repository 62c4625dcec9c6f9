/*
 * BeanInfo that also returns one BeanInfo for each service a provider offers.
 */
package com.elmevik.android.java.beans.beancontext;

import com.elmevik.android.java.beans.BeanInfo;

public abstract interface BeanContextServiceProviderBeanInfo extends BeanInfo
{
  public abstract BeanInfo[] getServicesBeanInfo();
}

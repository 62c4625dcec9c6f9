/*
 * Service provider contract: hand out and take back service objects for a requestor, and list the
 * selectors a service class accepts.
 */
package com.elmevik.android.java.beans.beancontext;

import java.util.Iterator;

public abstract interface BeanContextServiceProvider
{
  public abstract Object getService(BeanContextServices services, Object requestor, Class serviceClass, Object serviceSelector);

  public abstract void releaseService(BeanContextServices services, Object requestor, Object service);

  public abstract Iterator getCurrentServiceSelectors(BeanContextServices services, Class serviceClass);
}

package com.elmevik.android.java.beans.beancontext;

import java.util.EventObject;

/**
 * Tells that a service became available in a BeanContextServices.
 */
public class BeanContextServiceAvailableEvent extends EventObject
{
  public BeanContextServiceAvailableEvent(BeanContextServices services)
  {
    super(services);
  }
}

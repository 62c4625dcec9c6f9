package com.elmevik.android.java.beans.beancontext;

import java.util.EventObject;

/**
 * Tells that a service of a BeanContextServices was revoked.
 */
public class BeanContextServiceRevokedEvent extends EventObject
{
  public BeanContextServiceRevokedEvent(BeanContextServices services)
  {
    super(services);
  }
}

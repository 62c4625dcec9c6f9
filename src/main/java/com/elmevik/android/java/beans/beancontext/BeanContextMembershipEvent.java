package com.elmevik.android.java.beans.beancontext;

import java.util.EventObject;

/**
 * Tells that children were added to or removed from a bean context.
 */
public class BeanContextMembershipEvent extends EventObject
{
  public BeanContextMembershipEvent(BeanContext beanContext)
  {
    super(beanContext);
  }
}

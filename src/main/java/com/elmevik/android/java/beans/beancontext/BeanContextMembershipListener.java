/*
 * Listener told when children are added to or removed from a bean context.
 */
package com.elmevik.android.java.beans.beancontext;

import java.util.EventListener;

public abstract interface BeanContextMembershipListener extends EventListener
{
  public abstract void childrenAdded(BeanContextMembershipEvent event);

  public abstract void childrenRemoved(BeanContextMembershipEvent event);
}

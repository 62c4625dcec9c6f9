/*
 * Listener called with an event when a service it holds is revoked.
 */
package com.elmevik.android.java.beans.beancontext;

import java.util.EventListener;

public abstract interface BeanContextServiceRevokedListener extends EventListener
{
  public abstract void serviceRevoked(BeanContextServiceRevokedEvent event);
}

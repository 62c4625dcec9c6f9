/*
 * Adds notice of a newly available service to revoked-service listening.
 */
package com.elmevik.android.java.beans.beancontext;

public abstract interface BeanContextServicesListener extends BeanContextServiceRevokedListener
{
  public abstract void serviceAvailable(BeanContextServiceAvailableEvent event);
}

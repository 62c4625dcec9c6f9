/*
 * Declares a bean that sits inside a BeanContext: it can be given a context, report it back, and
 * take property and vetoable change listeners keyed by property name.
 */
package com.elmevik.android.java.beans.beancontext;

import com.elmevik.android.java.beans.PropertyChangeListener;
import com.elmevik.android.java.beans.PropertyVetoException;
import com.elmevik.android.java.beans.VetoableChangeListener;

public abstract interface BeanContextChild
{
  /**
   * The declared PropertyVetoException lets an implementation refuse a new context.
   */
  public abstract void setBeanContext(BeanContext beanContext)
    throws PropertyVetoException;

  public abstract BeanContext getBeanContext();

  public abstract void addPropertyChangeListener(String name, PropertyChangeListener listener);

  public abstract void removePropertyChangeListener(String name, PropertyChangeListener listener);

  public abstract void addVetoableChangeListener(String name, VetoableChangeListener listener);

  public abstract void removeVetoableChangeListener(String name, VetoableChangeListener listener);
}

/*
 * Lets an object hand out a separate BeanContextChild that stands for it.
 */
package com.elmevik.android.java.beans.beancontext;

public abstract interface BeanContextProxy
{
  public abstract BeanContextChild getBeanContextProxy();
}

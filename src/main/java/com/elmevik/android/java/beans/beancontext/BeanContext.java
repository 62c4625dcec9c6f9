package com.elmevik.android.java.beans.beancontext;

import java.util.Collection;

/**
 * A context of beans: a collection of children that is itself a child of a context.
 */
public abstract interface BeanContext extends BeanContextChild, Collection
{
}

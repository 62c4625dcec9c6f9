package com.elmevik.android.java.beans;

import java.util.EventListener;

/**
 * Listens to property changes of a bean.
 */
public abstract interface PropertyChangeListener extends EventListener
{
}

package com.elmevik.android.java.beans;

import java.util.EventListener;

/**
 * Listens to property changes of a bean before they happen, and may refuse them.
 */
public abstract interface VetoableChangeListener extends EventListener
{
}

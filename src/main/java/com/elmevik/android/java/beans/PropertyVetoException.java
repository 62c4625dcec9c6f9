package com.elmevik.android.java.beans;

/**
 * Thrown when a vetoable listener refuses a property change.
 */
public class PropertyVetoException extends Exception
{
}

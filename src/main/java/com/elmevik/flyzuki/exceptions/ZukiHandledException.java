package com.elmevik.flyzuki.exceptions;

import android.content.Context;

/**
 * To be used when an exception was generated but it was already process at the
 * moment of occurrence.
 */
public class ZukiHandledException extends ZukiBaseException {

	/**
	 * Signals that the failure was already dealt with when it happened.
	 */
	public ZukiHandledException(Exception generatedBy, Context context) {
		super(generatedBy, context);
	}
	
}

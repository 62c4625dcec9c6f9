package com.elmevik.flyzuki.exceptions;

import com.elmevik.flyzuki.R;

/**
 * Exception should be thrown while an unknown exception occurs
 */
public class ZukiUnknownException extends ZukiBaseException {
	
	public ZukiUnknownException(Exception exception, int titleId, int errorId) {
		super(exception, titleId, errorId);
	}
	
	/**
	 * Uses the same string resource for both the title and the message.
	 */
	public ZukiUnknownException(Exception exception) {
		super(exception, R.string.unknown_exception_message, R.string.unknown_exception_message);
	}

	
}

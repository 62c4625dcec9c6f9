/*
 * Wraps a server failure with a Context and reads its title and fallback message from string
 * resources.
 */
package com.elmevik.flyzuki.exceptions;

import android.content.Context;

import com.elmevik.flyzuki.R;

/**
 * Exception should be thrown while dealing with a generic case from REST API
 */
public class ZukiServerException extends ZukiBaseException {

	private static final long serialVersionUID = 5659064473100991211L;
	private Exception ex;

	public ZukiServerException(Exception exception, Context context) {
		super(exception, context);
		ex = exception;
	}

	@Override
	public String getTitle() {
		return context.getString(R.string.err_tit_server_exception);
	}

	@Override
	public String getHumanMessage() {
		// A cause implementing the content interface supplies its own message; any other cause
		// gets the fixed resource text. Context must be non-null here.
		return (ex instanceof IZukiExcpetionWithContent) ? ex
				.getMessage() : context
				.getString(R.string.err_msg_server_exception);
	}

}

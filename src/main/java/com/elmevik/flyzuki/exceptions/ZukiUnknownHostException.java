package com.elmevik.flyzuki.exceptions;

import com.elmevik.flyzuki.R;

/**
 * Exception should be thrown when the host is unknown.
 */
public class ZukiUnknownHostException extends ZukiBaseException {

	private static final long serialVersionUID = 626744857195655321L;

	/**
	 * Both ids are resource ids and are resolved later by whoever shows the error.
	 */
	public ZukiUnknownHostException(Exception exception) {
		super(exception, R.string.err_tit_unknown_host,
				R.string.err_msg_unknown_host);
	}

}

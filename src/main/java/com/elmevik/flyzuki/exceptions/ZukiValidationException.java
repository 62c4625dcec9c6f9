package com.elmevik.flyzuki.exceptions;

import android.content.Context;

import com.elmevik.flyzuki.R;

/**
 * Exceptiont thrown when the response is succesful from server but can't pass
 * our internal validation
 */
public class ZukiValidationException extends ZukiBaseException {

	private static final long serialVersionUID = -5995859679922707103L;

	public ZukiValidationException(Exception generatedBy, Context context) {
		super(generatedBy, context);
	}
	
	/**
	 * Needs a non-null context; getHumanMessage guards against null but this method does not.
	 */
	@Override
	public String getTitle() {	
		return context.getString(R.string.err_tit_validation);
	}
	
	@Override
	public String getHumanMessage() {
		return (context!=null)?context.getString(R.string.err_msg_validation):null;
	}
}

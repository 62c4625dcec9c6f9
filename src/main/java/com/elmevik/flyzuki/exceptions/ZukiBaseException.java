/*
 * Common base for the app's checked exceptions. It is built in one of three ways: from a cause
 * with string resource ids, from a server error wrapper, or from a cause with an Android Context.
 * Subclasses override the title and human message, which are null here.
 */
package com.elmevik.flyzuki.exceptions;

import android.content.Context;

import com.elmevik.flyzuki.entities.errors.ErrorWrapperDTO;

/**
 * Base class for all zuki exceptions
 * 
 */
public abstract class ZukiBaseException extends Exception {

	private static final long serialVersionUID = 4758538989298263316L;

	/**
	 * Set only by the cause-and-Context constructor and null otherwise, so subclasses that read it
	 * must use that constructor.
	 */
	protected Context context;
	private ErrorWrapperDTO errorWrapper;
	/**
	 * True only when built from an error wrapper; the other two constructors leave it false.
	 */
	private boolean hasMessage;
	private int errorId;
	private int titleId;
	private String responseInfo;
	private int statusCode;

	public ZukiBaseException(Exception exception, int titleId, int errorId) {
		super(exception);
		this.titleId = titleId;
		this.errorId = errorId;
		hasMessage = false;
	}
	
	public ZukiBaseException(ErrorWrapperDTO errorWrapper) {
		this.errorWrapper = errorWrapper;

		hasMessage = true;
	}
	
	public ZukiBaseException(Exception generatedBy, Context context) {
		super(generatedBy);

		this.context = context;
	}
	
	public String getTitle() {
		return null;
	}
	
	@Override
	public String getMessage() {
		// Status code and response info stay 0 and null until their setters run, giving "Status
		// Code: 0 RequestInfo: null".
		return "Status Code: "+ this.statusCode + " RequestInfo: " +this.responseInfo;
	}
	
	public String getHumanMessage() {
		return null;
	}

	protected ErrorWrapperDTO getErrorWrapper() {
		return errorWrapper;
	}
	
	public boolean hasMessage() {
		return hasMessage;
	}
	
	/**
	 * Returns the resource id for this error.
	 */
	public int getErrorId() {
		return errorId;
	}
	/**
	 * Returns the resource id for this error Title.
	 */
	public int getTitleId() {
		return titleId;
	}

	public int getStatusCode() {
		return statusCode;
	}

	public void setStatusCode(int statusCode) {
		this.statusCode = statusCode;
	}

	public String getResponseInfo() {
		return responseInfo;
	}

	public void setResponseInfo(String responseInfo) {
		this.responseInfo = responseInfo;
	}
}

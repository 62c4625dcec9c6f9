package com.elmevik.flyzuki.exceptions;

import com.elmevik.flyzuki.entities.errors.ErrorWrapperDTO;

import org.apache.commons.lang.StringUtils;

/**
 * Exception should be thrown while dealing with a specific case from REST API
 * carried wrapped with one error message correctly localization and categorized
 */
public class ZukiRestApiException extends ZukiBaseException {

	public ZukiRestApiException(ErrorWrapperDTO errorWrapper) {
		super(errorWrapper);
	}
	
	@Override
	public String getTitle() {	
		// Uses the first server error message as the title, or null when there is no wrapper or
		// the list is empty.
		if (getErrorWrapper()!=null && getErrorWrapper().getErrorMessages().size() > 0) {
			return getErrorWrapper().getErrorMessages().get(0);
		} else {
			return null;
		}
	}
	
	@Override
	public String getHumanMessage() {
		// Joins the per-field errors with " and ". With no field errors it falls back to getTitle,
		// which may be null.
		return ((getErrorWrapper().getErrors().values().size()) > 0) ?
				StringUtils.join(getErrorWrapper().getErrors().values(), " and ") : getTitle();
	}
}

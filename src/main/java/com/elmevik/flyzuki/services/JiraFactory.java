/*
 * Hands out the service entry point by calling JiraServices.getInstance on each request.
 */
package com.elmevik.flyzuki.services;

import com.elmevik.flyzuki.services.concerns.IJiraServices;
import com.elmevik.flyzuki.services.concerns.implementations.JiraServices;

public class JiraFactory {

	public static IJiraServices getJiraServices() {
		return JiraServices.getInstance();
	}

}

package com.elmevik.flyzuki.services.concerns;

import com.elmevik.flyzuki.entities.PrynotDeviceDTO;
import com.elmevik.flyzuki.entities.PrynotPluginCredentialsDTO;
import com.elmevik.flyzuki.exceptions.ZukiBaseException;

/**
 * Calls for push notifications and plugin discovery. Failures are reported as ZukiBaseException.
 */
public interface PrynotServices {

	/**
	 * Register a PrynotDeviceDTO for push notifications
	 */
	public void devicesCreate(PrynotDeviceDTO device) throws ZukiBaseException;

	/**
	 * Clear notification count for the current device.
	 */
	public void devicesClearBadge() throws ZukiBaseException;

	/**
	 * Checks to see if there are any plugins from the REST endpoint
	 */
	public PrynotPluginCredentialsDTO pluginCheck() throws ZukiBaseException;

}

/*
 * Calls the plugin's REST routes: a GET to check the plugin returns its credentials object, and a
 * POST registers a device. Both go through createResponse and readResponseTemplate with a callback
 * that reads the typed entity, and the class is reached only through its eagerly built singleton.
 */
package com.elmevik.flyzuki.services.concerns.implementations;

import com.elmevik.flyzuki.entities.PrynotDeviceDTO;
import com.elmevik.flyzuki.entities.PrynotPluginCredentialsDTO;
import com.elmevik.flyzuki.exceptions.ZukiBaseException;
import com.elmevik.flyzuki.services.concerns.PrynotServices;
import com.elmevik.flyzuki.services.routes.JiraPrynotDevicesRoutes;
import com.elmevik.flyzuki.services.routes.JiraPrynotPluginRoutes;
import com.elmevik.flyzuki.utils.NullAwareBeanUtils;
import com.sun.jersey.api.client.ClientResponse;

public class PrynotServicesImpl extends BaseJiraService implements PrynotServices {

    /**
     * Built once when the class loads; the private constructor blocks other instances.
     */
    private static PrynotServicesImpl instance = new PrynotServicesImpl();

    private PrynotServicesImpl() {
    }

    public synchronized static PrynotServicesImpl getInstance() {
        return instance;
    }

    @Override
    public PrynotPluginCredentialsDTO pluginCheck() throws ZukiBaseException {

        ClientResponse response = createResponse("GET",
                JiraPrynotPluginRoutes.CHECK);

        return readResponseTemplate(response,
                new ReadResponseFromClient<PrynotPluginCredentialsDTO>() {

                    @Override
                    public PrynotPluginCredentialsDTO readValue(ClientResponse response) throws Exception {
                        return response.getEntity(PrynotPluginCredentialsDTO.class);
                    }
                });
    }

    @Override
    public void devicesCreate(final PrynotDeviceDTO device) throws ZukiBaseException {
        // The device object itself is sent as the POST body to the devices route.
        ClientResponse response = createResponse("POST",
                JiraPrynotDevicesRoutes.PATH, device);

        readResponseTemplate(response,
                new ReadResponseFromClient<PrynotDeviceDTO>() {

                    @Override
                    public PrynotDeviceDTO readValue(ClientResponse response) throws Exception {
                        // The server's copy of the device is applied onto the caller's own device
                        // object, so the caller sees the returned fields on the instance it passed
                        // in. The value returned by the callback is not used by devicesCreate.
                        final PrynotDeviceDTO remoteDevice = response.getEntity(PrynotDeviceDTO.class);
                        NullAwareBeanUtils.getInstance().copyProperties(device, remoteDevice);

                        return device;
                    }
                });
    }

    @Override
    public void devicesClearBadge() throws ZukiBaseException {
    }
}

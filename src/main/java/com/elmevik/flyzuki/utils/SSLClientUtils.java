/*
 * Puts a TLS context and the platform's default host name verifier into the given Jersey config's
 * properties, then builds the client from that config.
 */
package com.elmevik.flyzuki.utils;

import com.sun.jersey.api.client.Client;
import com.sun.jersey.api.client.config.ClientConfig;
import com.sun.jersey.client.urlconnection.HTTPSProperties;

import java.security.GeneralSecurityException;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;

/**
 * Jersey clients that speak HTTPS with the platform's trust store and host name check.
 */
public class SSLClientUtils {

    public static Client createSSLClient(ClientConfig config) {
        try {
            SSLContext context = SSLContext.getInstance("TLS");
            // Null arguments make the context use the default key managers, trust managers and
            // random source.
            context.init(null, null, null);
            config.getProperties().put(HTTPSProperties.PROPERTY_HTTPS_PROPERTIES,
                    new HTTPSProperties(HttpsURLConnection.getDefaultHostnameVerifier(), context));
        } catch (GeneralSecurityException e) {
            throw new RuntimeException(e);
        }
        // The client is built from the config, so the HTTPS properties must be added before this
        // call.
        return Client.create(config);
    }
}

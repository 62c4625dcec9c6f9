/*
 * Builds authenticated JSON and multipart HTTP requests against a Jira REST server and turns the
 * replies into entities or typed exceptions. Subclasses send a request with createResponse or
 * createFilesResponse, then pass the ClientResponse and a ReadResponseFromClient callback to
 * readResponseTemplate, which reads the body on success or raises an exception built from the
 * status. Before each request the cached login's credentials become the client's only Basic auth
 * filter, and the login's host is put in front of the path unless the path already contains it.
 * The constructor creates the Jersey client and mapper once per instance, and the client's filter
 * list is shared state that every request with a login overwrites.
 */
package com.elmevik.flyzuki.services.concerns.implementations;

import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.jaxrs.json.JacksonJsonProvider;
import com.elmevik.flyzuki.AndroidServiceIteratorProvider;
import com.elmevik.flyzuki.R;
import com.elmevik.flyzuki.entities.BaseDTO;
import com.elmevik.flyzuki.entities.Login;
import com.elmevik.flyzuki.entities.errors.ErrorWrapperDTO;
import com.elmevik.flyzuki.exceptions.ZukiBaseException;
import com.elmevik.flyzuki.exceptions.ZukiRestApiException;
import com.elmevik.flyzuki.exceptions.ZukiUnknownException;
import com.elmevik.flyzuki.exceptions.ZukiUnknownHostException;
import com.elmevik.flyzuki.exceptions.ZukiValidationException;
import com.elmevik.flyzuki.utils.CacheManager;
import com.elmevik.flyzuki.utils.SSLClientUtils;
import com.sun.jersey.api.client.Client;
import com.sun.jersey.api.client.ClientResponse;
import com.sun.jersey.api.client.WebResource;
import com.sun.jersey.api.client.config.ClientConfig;
import com.sun.jersey.api.client.config.DefaultClientConfig;
import com.sun.jersey.api.client.filter.HTTPBasicAuthFilter;
import com.sun.jersey.multipart.FormDataMultiPart;
import com.sun.jersey.multipart.file.FileDataBodyPart;
import com.sun.jersey.spi.service.ServiceFinder;

import java.io.File;
import java.net.UnknownHostException;
import java.util.ArrayList;
import java.util.List;

import javax.ws.rs.core.MediaType;
import javax.ws.rs.core.Response;
import javax.ws.rs.ext.ContextResolver;
import javax.ws.rs.ext.Provider;

/**
 * This class create the HTTP request and calls the generic Jira operation
 *
 */
public abstract class BaseJiraService {

	public static final String METHOD_GET = "GET";

	public static final String METHOD_PUT = "PUT";

	public static final String METHOD_POST = "POST";

	public static final String METHOD_DELETE = "DELETE";

	private ObjectMapper mapper;

	private Client client;

	public BaseJiraService() {

		// Use the Android-specific service lookup for Jersey providers
		ServiceFinder.setIteratorProvider(new AndroidServiceIteratorProvider<>());

		// Initialize client configuration
		ClientConfig cc = new DefaultClientConfig();
		// Jersey builds JSON bodies with the Jackson provider, and ObjectMapperProvider hands it
		// the mapper from BaseDTO.createMapper, so request and response JSON use the same mapper
		// settings as getMapper.
		cc.getClasses().add(JacksonJsonProvider.class);
		cc.getClasses().add(ObjectMapperProvider.class);

		// Create client
		client = SSLClientUtils.createSSLClient(cc);

		// Initialize mapper
		mapper = BaseDTO.createMapper();
	}

	protected ObjectMapper getMapper() {
		return mapper;
	}

	//////////////// WebResource methods
	protected ClientResponse createResponse(String method, String path, Object object)
			throws ZukiBaseException {
		ClientResponse response = null;

		// Get the username/password
		String login = "";
		String baseUri = "";
		// With no cached login the filters are left untouched, so any auth filter from an earlier
		// call stays on the client, and baseUri stays empty.
		Login actualLogin = CacheManager.getInstance().getLogin();
		if (actualLogin != null) {

			// The user name/password credentials
			login = actualLogin.getUserName();
			String password = actualLogin.getPassword();

			// Create the HTTP Basic Authentication filter
			setUsernamePassword(login, password);

			// Fix uri
			if (!path.contains(actualLogin.getHostWithVerb())) {
				// For example, the relative path "/rest/api/latest/serverInfo" lacks the host, so
				// the request goes to host plus path, while a path that already holds the host is
				// used unchanged.
				baseUri = actualLogin.getHostWithVerb();
			}
		}

		try {
			// When the path already holds the host, baseUri stays empty and the path is
			// used as a full URI. With no cached login the path must be absolute.
			WebResource webResource = client.resource(baseUri + path);

			// Create the response
			if (object != null) {
				// A non-null body is sent with a JSON content type.
				response = webResource.type(MediaType.APPLICATION_JSON_TYPE)
						.accept(MediaType.APPLICATION_JSON_TYPE).method(method,
								ClientResponse.class, object);
			} else {
				// Without a body only the Accept header is set, which is the form the two-argument
				// createResponse uses.
				response = webResource.accept(MediaType.APPLICATION_JSON_TYPE).method(method,
						ClientResponse.class);
			}
		} catch (Exception ex) {
			ZukiBaseException zukiException;
			// The network error arrives wrapped in the client's exception, so its cause is
			// checked: an unknown host gets its own exception type and every other failure becomes
			// a validation exception.
			if (ex.getCause() instanceof UnknownHostException) {
				zukiException = new ZukiUnknownHostException(ex);
			} else {
				zukiException = new ZukiValidationException(ex, null);
			}
			// Recording the method, base and path lets the failing URL be rebuilt; an empty
			// BaseUri means the path already held the host.
			zukiException.setResponseInfo(
					"Method: " + method + ", BaseUri: " + baseUri + ", Path: " + path);
			throw zukiException;
		}

		return response;
	}

	protected ClientResponse createFileResponse(String method, String path, File file)
			throws ZukiBaseException {
		// A single file is sent through the list form, so both methods build the same request.
		List<File> files = new ArrayList<File>();
		files.add(file);
		return createFilesResponse(method, path, files);
	}

	protected ClientResponse createFilesResponse(String method, String path, List<File> list)
			throws ZukiBaseException {
		ClientResponse response = null;

		// Get the username/password
		String login = "";
		String baseUri = "";
		Login actualLogin = CacheManager.getInstance().getLogin();
		if (actualLogin != null) {

			// The user name/password credentials
			login = actualLogin.getUserName();
			String password = actualLogin.getPassword();

			// Create the HTTP Basic Authentication filter
			setUsernamePassword(login, password);

			// Fix uri
			if (!path.contains(actualLogin.getHostWithVerb())) {
				baseUri = actualLogin.getHostWithVerb();
			}
		}

		try {
			WebResource webResource = client.resource(baseUri + path);

			// Each file becomes its own part under the shared field name "file", so a list of
			// three files sends three parts; the "X-Atlassian-Token: nocheck" header is the one
			// Jira expects on attachment uploads.
			FormDataMultiPart multipart = new FormDataMultiPart();
			for (File file : list) {
				FileDataBodyPart fdp = new FileDataBodyPart("file", file,
						MediaType.APPLICATION_OCTET_STREAM_TYPE);
				multipart.bodyPart(fdp);
			}

			// Create the response
			response = webResource.type("multipart/form-data")
					.accept(MediaType.APPLICATION_JSON_TYPE).header("X-Atlassian-Token", "nocheck")
					.method(method, ClientResponse.class, multipart);
		} catch (Exception ex) {
			// Here every failure, an unknown host included, becomes a validation exception with no
			// response info.
			throw new ZukiValidationException(ex, null);
		}

		return response;
	}

	protected ClientResponse createResponse(String method, String path)
			throws ZukiBaseException {
		return createResponse(method, path, null);
	}

	/**
	 * Falls back to the generic unknown-exception title and message for parsing failures.
	 */
	protected <T extends Object> T readResponseTemplate(ClientResponse response,
			ReadResponseFromClient<T> reader) throws ZukiBaseException {
		// Default messages for unknown exceptions
		int exceptionTitleId = R.string.unknown_exception_message;
		int exceptionId = R.string.unknown_exception_message_parsing_response;
		return readResponseTemplate(response, exceptionTitleId, exceptionId, reader);
	}

	protected <T extends Object> T readResponseTemplate(ClientResponse response, int exceptionTitleId,
			int exceptionId, ReadResponseFromClient<T> reader) throws ZukiBaseException {
		T entity = null;

		// Get entity response
		ClientResponse.Status status = response.getClientResponseStatus();
		// Any 2xx status counts as success; 204 is skipped because it has no body to read.
		if (status.getFamily() == Response.Status.Family.SUCCESSFUL) {

			// Read entity unless NO_CONTENT received
			if (status != ClientResponse.Status.NO_CONTENT) {
				try {
					// A null reader leaves the entity null, for callers that only need the status
					// checked.
					if (null != reader) {
						entity = reader.readValue(response);
					}
				} catch (Exception ex) {
					// A body that fails to parse becomes an unknown exception carrying the status
					// code and the response text.
					ZukiBaseException zukiException = new ZukiUnknownException(ex, exceptionTitleId,
							exceptionId);
					zukiException.setStatusCode(status.getStatusCode());
					zukiException.setResponseInfo(response.toString());
					throw zukiException;
				}
			}

		} else if (status.getFamily() == Response.Status.Family.SERVER_ERROR
				|| status.getFamily() == Response.Status.Family.CLIENT_ERROR) {
			// The ZukiRestApiException thrown below is caught by the catch block, which rethrows
			// it unchanged apart from the status and info; only a failure to parse the error body
			// itself becomes an unknown exception.
			try {
				ErrorWrapperDTO error = response.getEntity(ErrorWrapperDTO.class);
				ZukiBaseException zukiException = new ZukiRestApiException(error);
				zukiException.setStatusCode(status.getStatusCode());
				zukiException.setResponseInfo(response.toString());
				throw zukiException;
			} catch (Exception ex) {
				if (ex instanceof ZukiRestApiException) {
					ZukiBaseException zukiException = (ZukiRestApiException) ex;
					zukiException.setStatusCode(status.getStatusCode());
					zukiException.setResponseInfo(response.toString());
					throw zukiException;
				} else {
					ZukiBaseException zukiException = new ZukiUnknownException(ex, exceptionTitleId,
							exceptionId);
					zukiException.setStatusCode(status.getStatusCode());
					zukiException.setResponseInfo(response.toString());
					throw zukiException;
				}
			}
		} else {
			// Other families such as 1xx or 3xx read the raw body as text and use it as the
			// exception's message.
			String responseString = response.getEntity(String.class);
			ZukiBaseException zukiException = new ZukiUnknownException(
					new Exception(responseString));
			zukiException.setStatusCode(status.getStatusCode());
			zukiException.setResponseInfo(response.toString());
			throw zukiException;
		}
		// Null is returned for 204, for a null reader, or when the reader itself returns null.
		return entity;
	}

	/**
	 * The new auth filter replaces the one set before, so the client carries one at a time.
	 */
	protected void setUsernamePassword(String username, String password) {
		// Create the HTTP Basic Authentication filter
		HTTPBasicAuthFilter filter = new HTTPBasicAuthFilter(username, password);
		// Removing all filters also drops any non-auth filter that was added to the client.
		client.removeAllFilters();
		client.addFilter(filter);
	}

	//////////////// Mappers
	@Provider
	public static class ObjectMapperProvider implements ContextResolver<ObjectMapper> {
		private ObjectMapper mapper;

		public ObjectMapperProvider() {
			this.mapper = BaseDTO.createMapper();
		}

		@Override
		public ObjectMapper getContext(Class<?> type) {
			// The same mapper is returned whatever type is asked for.
			return mapper;
		}
	}

	//////////////// Sub classes
	protected interface ReadResponseFromClient<T extends Object> {
		/**
		 * Any exception thrown here is wrapped by readResponseTemplate into an unknown exception
		 * with the status code.
		 */
		T readValue(ClientResponse res) throws Exception;
	}
}

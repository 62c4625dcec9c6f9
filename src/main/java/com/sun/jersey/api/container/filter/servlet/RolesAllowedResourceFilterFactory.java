package com.sun.jersey.api.container.filter.servlet;

import com.sun.jersey.api.model.AbstractMethod;
import com.sun.jersey.spi.container.ContainerRequest;
import com.sun.jersey.spi.container.ContainerRequestFilter;
import com.sun.jersey.spi.container.ContainerResponseFilter;
import com.sun.jersey.spi.container.ResourceFilter;
import com.sun.jersey.spi.container.ResourceFilterFactory;

import java.util.Collections;
import java.util.List;

import javax.annotation.security.DenyAll;
import javax.annotation.security.PermitAll;
import javax.annotation.security.RolesAllowed;
import javax.ws.rs.WebApplicationException;
import javax.ws.rs.core.Context;
import javax.ws.rs.core.Response;
import javax.ws.rs.core.SecurityContext;

/**
 * A factory for the RolesAllowed resource filter.
 * <p>
 * A ResourceFilter is created for each HTTP method decorated or annotated with
 * the
 * {@link javax.annotation.security.RolesAllowed}
 * or {@link javax.annotation.security.DenyAll} annotations.
 * <p>
 * If the HTTP method is not decorated nor annotated with any of
 * {@link javax.annotation.security.RolesAllowed}, {@link javax.annotation.security.PermitAll}
 * or {@link javax.annotation.security.DenyAll} then the resource class is inspected
 * and if decorated or annotated with the
 * {@link javax.annotation.security.RolesAllowed} annotation then a ResourceFilter is
 * created for that HTTP method.
 * <p>
 * The ResourceFilter created will provide a ContainerRequestFilter that will
 * check the roles defined by the {@link javax.annotation.security.RolesAllowed}
 * and return an HTTP 403 error if the
 * {@link SecurityContext#isUserInRole(String)} fails.
 * <p>
 * This resource request filter factory relies on the injected SecurityContext.
 * <p>
 * If the resource and method is not decorated nor annotated with any of these
 * annotations then no filter is created.
 */
public class RolesAllowedResourceFilterFactory implements ResourceFilterFactory {
    /**
     * Filters read the caller's roles through this injected context when a request arrives.
     */
    @Context
    private SecurityContext sc;

    /**
     * Method annotations come before class ones. DenyAll beats RolesAllowed, and a method
     * PermitAll cancels a class-level RolesAllowed. A null result means the method gets no filter.
     */
    @Override
    public List<ResourceFilter> create(AbstractMethod am) {
        List<ResourceFilter> list = null;
        if (am.isAnnotationPresent(DenyAll.class)) {
            list = Collections.<ResourceFilter>singletonList(new Filter());
        } else {
            RolesAllowed ra = am.getAnnotation(RolesAllowed.class);
            if (ra != null) {
                list = Collections.<ResourceFilter>singletonList(new Filter(ra.value()));
            } else if (!am.isAnnotationPresent(PermitAll.class)) {
                RolesAllowed resourceRolesAllowed = am.getResource().getAnnotation(RolesAllowed.class);
                if (resourceRolesAllowed != null) {
                    list = Collections.<ResourceFilter>singletonList(new Filter(resourceRolesAllowed.value()));
                }
            }
        }

        return list;
    }

    /**
     * Not static, because filter() needs the factory's injected SecurityContext.
     */
    private class Filter implements ResourceFilter, ContainerRequestFilter {
        private final boolean denyAll;

        private final String[] rolesAllowed;

        /**
         * The roles are never read here, because denyAll rejects every request first.
         */
        protected Filter() {
            this.denyAll = true;
            this.rolesAllowed = null;
        }

        protected Filter(String[] rolesAllowed) {
            this.denyAll = false;
            // Null roles become an empty array so the loop runs safely. With no roles, every
            // request is rejected.
            this.rolesAllowed = (rolesAllowed == null) ? new String[0] : rolesAllowed;
        }

        @Override
        public ContainerRequestFilter getRequestFilter() {
            return this;
        }

        @Override
        public ContainerResponseFilter getResponseFilter() {
            // Only requests are checked. Responses pass through unfiltered.
            return null;
        }

        @Override
        public ContainerRequest filter(ContainerRequest request) {
            if (!denyAll) {
                for (String r : rolesAllowed) {
                    if (sc.isUserInRole(r)) {
                        return request;
                    }
                }
            }

            throw new WebApplicationException(Response.Status.FORBIDDEN);
        }

    }
}

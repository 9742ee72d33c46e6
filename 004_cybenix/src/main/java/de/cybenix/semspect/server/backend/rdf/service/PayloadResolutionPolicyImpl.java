/*
 * Exposes the payload-resolution configuration of a PayloadResolverImpl as URL-check settings:
 * allowed redirect domains as URL patterns, an allow list of data-URL MIME types, and the
 * aliveness-check timeout, each read through the resolver's field on every call.
 */
package de.cybenix.semspect.server.backend.rdf.service;

import de.cybenix.semspect.server.core.registry.UrlCheckSettings;

import java.util.Collection;

class PayloadResolutionPolicyImpl implements UrlCheckSettings {
    final PayloadResolverImpl resolver;

    PayloadResolutionPolicyImpl(PayloadResolverImpl resolver) {
        this.resolver = resolver;
    }

    @Override
    public Collection<String> getUrlPatterns() {
        return resolver.payloadResolution.getAllowedRedirectDomains();
    }

    @Override
    public boolean isAllowed(String mimeType) {
        return resolver.payloadResolution.getAllowedDataUrlMimeTypes().contains(mimeType);
    }

    @Override
    public int getUrlAlivenessCheckTimeoutMs() {
        return resolver.payloadResolution.getUrlAlivenessCheckTimeoutMs();
    }
}

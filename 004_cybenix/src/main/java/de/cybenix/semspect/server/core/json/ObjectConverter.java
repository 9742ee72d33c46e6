/*
 * Adds no methods to BaseConverter; DelegatingConverter implements it by forwarding.
 */
package de.cybenix.semspect.server.core.json;

public interface ObjectConverter extends BaseConverter {
    // marker
}

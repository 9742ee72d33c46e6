/*
 * Lists allowed URL patterns, checks links and gives the aliveness-check timeout in milliseconds.
 */
package de.cybenix.semspect.server.core.registry;

import java.util.Collection;

public interface UrlCheckSettings {

    Collection<String> getUrlPatterns();

    boolean isAllowed(String link);

    int getUrlAlivenessCheckTimeoutMs();

}

/*
 * Resolves names and provides the URL checking settings for the server.
 */
package de.cybenix.semspect.server.core.registry;

import de.cybenix.semspect.server.core.component.Module;

public interface ServerSettings extends Module {

    String resolveName(String name);

    UrlCheckSettings urlSettings();
}

/*
 * Reports the running version from the JAR manifest of the package holding MetricsAction, or
 * "DEVELOPMENT" when the manifest has none.
 */
package de.cybenix.semspect.server.core.util;

import de.cybenix.semspect.server.core.action.MetricsAction;

public class AppVersion {

    public static String getVersion() {
        var version = MetricsAction.class.getPackage().getImplementationVersion();
        if (version == null) {
            version = "DEVELOPMENT";
        }
        return version;
    }
}

package de.cybenix.semspect.server.core.license2;

import de.cybenix.semspect.server.core.component.Module;

import java.util.Optional;

public interface LicenseInfo extends Module {
    String getDefaultToken();

    /**
     * semspect license, if available.
     */
    Optional<String> getLicense();

    /**
     * regex that matches authorized jtis.
     *
     * @return regex that matches authorized jtis.
     */
    String getAllowedJtisRegex();
}

/*
 * Rejects startup configurations that would load existing indices when the 'allowLoadIndices'
 * licence allowance is not granted. create reads that allowance once from the context registry.
 * verify only acts when the part being validated is LOAD.
 */
package de.cybenix.semspect.server.backend.rdf.configuration.verifier;

import de.cybenix.semspect.server.backend.rdf.configuration.StartupMode;
import de.cybenix.semspect.server.core.context.ContextRegistry;
import de.cybenix.semspect.server.core.error.ConfigurationException;
import de.cybenix.semspect.server.core.validation.Check;

public class SemStoreStartupModeVerifier implements Check {
    private final StartupMode startupModeInConfiguration;
    private final StartupMode validatePart;
    private final boolean allowLoadFromIndices;

    /**
     * The constructor takes the allowance as a plain boolean, so it never touches the context
     * registry.
     */
    SemStoreStartupModeVerifier(StartupMode startupModeInConfiguration, StartupMode validatePart, boolean allowLoadFromIndices) {
        this.startupModeInConfiguration = startupModeInConfiguration;
        this.validatePart = validatePart;
        this.allowLoadFromIndices = allowLoadFromIndices;
    }

    public static SemStoreStartupModeVerifier create(StartupMode startupModeInConfiguration, StartupMode validatePart){
        return new SemStoreStartupModeVerifier(startupModeInConfiguration, validatePart, ContextRegistry.getInstance().getOrCreateSemSpect().getLicenseCheck().getAllowance("allowLoadIndices").isAllowed());
    }

    @Override
    public void verify() {
        // Example: allowance false, validatePart LOAD and configured mode GENERATE falls through
        // both branches without throwing. Only LOAD and SMART configurations fail, and each gets
        // its own remedy in the message.
        if(allowLoadFromIndices || validatePart != StartupMode.LOAD) return;

        if(startupModeInConfiguration == StartupMode.LOAD){
            throw new ConfigurationException("Loading indices is not supported by the free version. Regenerate indices using mode=" + StartupMode.GENERATE + ". Request a licence for unrestricted usage.");
        }
        else if(startupModeInConfiguration == StartupMode.SMART){
            throw new ConfigurationException("Loading indices is not supported by the free version. Rerun using the '--clean' flag. Request a licence for unrestricted usage.");
        }
    }
}

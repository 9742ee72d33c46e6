/*
 * Runs another InfoAction, then adds the allowed features, the license info and the third-party
 * license text to the InfoDTO it returns.
 */
package de.cybenix.semspect.server.core.action;

import de.cybenix.semspect.server.core.error.ResourceNotFoundException;
import de.cybenix.semspect.server.core.model.datatransferobject.DataTransferObject;
import de.cybenix.semspect.server.core.model.datatransferobject.InfoDTO;
import de.cybenix.semspect.server.core.component.feature.FeatureGate;
import de.cybenix.semspect.server.core.license.LicenseAllowances;
import de.cybenix.semspect.server.core.support.Resources;

/**
 * Wrapper for extending Info Object with extra licence specific information.
 *
 */
public class LicensedInfoAction implements InfoAction {


    private final InfoAction delegate;
    private final FeatureGate featureProvider;
    private final LicenseAllowances licenseProvider;


    public LicensedInfoAction(InfoAction delegate, FeatureGate featureProvider, LicenseAllowances licenseProvider) {
        this.delegate = delegate;
        this.featureProvider = featureProvider;
        this.licenseProvider = licenseProvider;
    }

    public InfoDTO buildInfo() {
        // The delegate's result is cast to InfoDTO, so a delegate that returns any other DTO type
        // fails here with a ClassCastException.
        return ((InfoDTO) delegate.execute())
                .setFeatures(featureProvider.getAllowances())
                .setLicenseInfo(licenseProvider.getLicense().getLicenseInfo())
                .setThirdPartyLicenses(getThirdPartyLicenses());
    }

    /**
     * The resource is read again on every call. If it is missing, a fixed explanatory message is
     * returned in place of the text, so the info request still succeeds.
     */
    private String getThirdPartyLicenses() {
        try {
            return Resources.readText("semspect_third-party/THIRD-PARTY.txt");
        } catch (ResourceNotFoundException e) {
            return "ERROR: No third party licensing information found. If you are using the neo4j-plugin directly" +
                    " this is normal. Use the neo4j-plugin-distribution instead.";
        }
    }

    @Override
    public DataTransferObject execute() {
        return buildInfo();
    }
}

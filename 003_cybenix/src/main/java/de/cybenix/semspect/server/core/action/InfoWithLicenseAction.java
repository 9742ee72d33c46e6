/*
 * Decorates another InfoAction: runs it, then adds the feature list, license info and third-party
 * license text to the InfoDTO it returns.
 */
package de.cybenix.semspect.server.core.action;

import de.cybenix.semspect.server.core.exception.PropertiesNotFoundException;
import de.cybenix.semspect.server.core.model.datatransferobject.DataTransferObject;
import de.cybenix.semspect.server.core.model.datatransferobject.InfoDTO;
import de.cybenix.semspect.server.core.service.feature.FeatureService;
import de.cybenix.semspect.server.core.license.LicenseProvider;
import de.cybenix.semspect.server.core.util.PropertiesLoader;

public class InfoWithLicenseAction implements InfoAction
{
    private final InfoAction infoAction;
    private final FeatureService featureService;
    private final LicenseProvider licenseService;

    public InfoWithLicenseAction(
        InfoAction infoAction, 
        FeatureService featureService, 
        LicenseProvider licenseService) {
        this.infoAction = infoAction;
        this.featureService = featureService;
        this.licenseService = licenseService;
    }

    public InfoDTO buildInfo()
    {
        // The wrapped action is run through execute, so its result is cast to InfoDTO; any other
        // DTO type fails with ClassCastException before the setters run.
        return ((InfoDTO) infoAction
            .execute())
            .setFeatures(
                featureService.features()
            )
            .setLicenseInfo(
                licenseService
                    .license()
                    .getLicenseInfo()
            )
            .setThirdPartyLicenses(
                thirdPartyLicenses()
            );
    }

    private String thirdPartyLicenses()
    {
        // Loads the text from a resource path. If the resource is missing, the fixed explanatory
        // message is returned instead, so building the info never fails on this.
        try {
            return PropertiesLoader.load("semspect_third-party/THIRD-PARTY.txt");
        }
        catch (PropertiesNotFoundException notFound)
        {
            return "ERROR: No third party licensing information found. If you are using the neo4j-plugin directly this is normal. Use the neo4j-plugin-distribution instead.";
        }
    }

    @Override 
    public DataTransferObject execute() {
        return buildInfo();
    }
}

/*
 * Serves the license endpoint: id and language, with nulls made empty, go into a ParameterStore
 * under the default category with a category config built from null. The request builder's license
 * step then yields the response.
 */
package de.cybenix.semspect.server.view.rest.controller;

import de.cybenix.semspect.server.core.instance.ParameterStore;
import de.cybenix.semspect.server.core.model.FacetFactory;
import de.cybenix.semspect.server.core.request.RequestBuilderFactory;
import de.cybenix.semspect.server.core.serialization.ObjectConverter;
import de.cybenix.semspect.server.view.rest.api.LicenseApiDelegate;
import de.cybenix.semspect.server.view.rest.model.LicenseResponse;
import de.cybenix.semspect.server.view.rest.parameters.ParameterStoreFactory;

import java.util.Collections;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.http.ResponseEntity;
import org.springframework.stereotype.Component;

@Component
public class QueryController implements LicenseApiDelegate
{
    @Autowired
    RequestBuilderFactory requestService;

    @Autowired
    ObjectConverter coreService;

    @Override public ResponseEntity<LicenseResponse> getLicense( final String id, final String language )
    {
        // Unlike the init and info endpoints, this one uses DEFAULT_CATEGORY rather than
        // INFO_CATEGORY.
        final ParameterStore p = ParameterStoreFactory.create( ControllerUtils.emptyIfNull( id ), Collections.emptyList(), ControllerUtils.emptyIfNull( language ), null, FacetFactory.DEFAULT_CATEGORY, ResponseHandlers.toCategoryConfig( null ) );

        // The raw cast is unchecked, so the LicenseResponse body type rests on the
        // licenseTypeReference passed to wrapWithCopy.
        return (ResponseEntity) requestService.createBuilder( p, ResponseHandlers.wrapWithCopy( coreService, ResponseHandlers.licenseTypeReference ) )
                .license()
                .toResponse();
    }
}

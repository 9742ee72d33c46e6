/*
 * Serves the init endpoint by packing the request id into a ParameterStore with the info category
 * and a category config built from null, then running the request builder's init step and
 * returning its response.
 */
package de.cybenix.semspect.server.view.rest.controller;

import de.cybenix.semspect.server.core.instance.ParameterStore;
import de.cybenix.semspect.server.core.model.FacetFactory;
import de.cybenix.semspect.server.core.request.RequestBuilderFactory;
import de.cybenix.semspect.server.core.serialization.ObjectConverter;
import de.cybenix.semspect.server.view.rest.api.InitApiDelegate;
import de.cybenix.semspect.server.view.rest.model.InitResponse;
import de.cybenix.semspect.server.view.rest.parameters.ParameterStoreFactory;

import java.util.List;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.http.ResponseEntity;
import org.springframework.stereotype.Component;

@Component
public class CategoryRelationController implements InitApiDelegate
{
    @Autowired
    RequestBuilderFactory requestService;

    @Autowired
    ObjectConverter coreService;

    @Override public ResponseEntity<InitResponse> init( final String id )
    {
        // A null id becomes the empty string; language is fixed to the empty string rather than
        // taken from the request.
        final ParameterStore p = ParameterStoreFactory.create( ControllerUtils.emptyIfNull( id ), List.of(), "", null, FacetFactory.INFO_CATEGORY, ResponseHandlers.toCategoryConfig( null ) );

        // The raw ResponseEntity cast is unchecked, so the compiler does not verify that
        // toResponse yields an InitResponse body.
        return (ResponseEntity) requestService.createBuilder( p, ResponseHandlers.wrapWithCopy( coreService, ResponseHandlers.initTypeReference ) )
                .init()
                .toResponse();
    }
}

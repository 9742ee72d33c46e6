/*
 * Answers info requests: the id, the language and the body's category config go into a
 * ParameterStore under the info category, and the request builder's info step produces the
 * response.
 */
package de.cybenix.semspect.server.view.rest.controller;

import de.cybenix.semspect.server.core.instance.ParameterStore;
import de.cybenix.semspect.server.core.model.FacetFactory;
import de.cybenix.semspect.server.core.request.RequestBuilderFactory;
import de.cybenix.semspect.server.core.serialization.ObjectConverter;
import de.cybenix.semspect.server.view.rest.api.InfoApiDelegate;
import de.cybenix.semspect.server.view.rest.model.GetInfoRequest;
import de.cybenix.semspect.server.view.rest.model.InfoResponse;
import de.cybenix.semspect.server.view.rest.parameters.ParameterStoreFactory;

import java.util.Collections;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.http.ResponseEntity;
import org.springframework.stereotype.Controller;

@Controller
public class CategoryTreeController  implements InfoApiDelegate {
    @Autowired
    RequestBuilderFactory requestService;

    @Autowired
    ObjectConverter coreService;

    @Override public ResponseEntity<InfoResponse> getInfo( final String id, final String language, final GetInfoRequest body )
    {
        // body must be non-null, since getCategoryConfig is called on it without a check; a null
        // id or language becomes an empty string.
        final ParameterStore p = ParameterStoreFactory.create( ControllerUtils.emptyIfNull( id ), Collections.emptyList(), ControllerUtils.emptyIfNull( language ), null, FacetFactory.INFO_CATEGORY, ResponseHandlers.toCategoryConfig( body.getCategoryConfig() ) );

        // wrapWithCopy pairs the converter with the InfoResponse type reference; the raw cast
        // skips compile-time checking of the response body type.
        return (ResponseEntity) requestService.createBuilder( p, ResponseHandlers.wrapWithCopy( coreService, ResponseHandlers.infoTypeReference ) )
                .info()
                .toResponse();
    }

}

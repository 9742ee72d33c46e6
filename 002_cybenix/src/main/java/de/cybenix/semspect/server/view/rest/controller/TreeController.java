/*
 * Implements the category endpoints. Each method turns its request arguments into a ParameterStore
 * through ParameterStoreFactory.create and hands it to requestService.createBuilder, together with
 * a handler from ResponseHandlers.wrapWithCopy and the matching type reference. It then calls one
 * builder step and returns toResponse, cast to the declared type. getCategories and getCategory
 * resolve the category parameter with parseCategory, while the expansion-option, histogram and
 * object-count methods always use the default category. Each method reads getCategoryConfig from
 * its request body, so bodies must be non-null.
 */
package de.cybenix.semspect.server.view.rest.controller;

import de.cybenix.semspect.server.core.instance.ParameterStore;
import de.cybenix.semspect.server.core.model.FacetFactory;
import de.cybenix.semspect.server.core.request.RequestBuilderFactory;
import de.cybenix.semspect.server.core.serialization.ObjectConverter;
import de.cybenix.semspect.server.view.rest.api.CategoryApiDelegate;
import de.cybenix.semspect.server.view.rest.model.GetCategories200Response;
import de.cybenix.semspect.server.view.rest.model.GetCategory200Response;
import de.cybenix.semspect.server.view.rest.model.GetCategoryExpansionOptions200Response;
import de.cybenix.semspect.server.view.rest.model.GetCategoryHistograms200Response;
import de.cybenix.semspect.server.view.rest.model.GetCategoryObjectCount200Response;
import de.cybenix.semspect.server.view.rest.model.GetInfoRequest;
import de.cybenix.semspect.server.view.rest.parameters.ParameterStoreFactory;

import java.util.Collections;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.http.ResponseEntity;
import org.springframework.stereotype.Component;

@Component
public class TreeController implements CategoryApiDelegate
{
    @Autowired
    RequestBuilderFactory requestService;

    @Autowired
    ObjectConverter coreService;

    /**
     * Here the id, with null made empty, is the first create argument, and language is fixed to
     * the empty string.
     */
    @Override public ResponseEntity<GetCategories200Response> getCategories( final String id, final String category , final GetInfoRequest getCategoriesRequest )
    {
        // Chaining works because put returns the ParameterStore; of the methods here, only this
        // one sets these two flags, both to true.
        final ParameterStore p = ParameterStoreFactory.create( ControllerUtils.emptyIfNull( id ), Collections.emptyList(), "", null, ControllerUtils.parseCategory( category ), ResponseHandlers.toCategoryConfig( getCategoriesRequest.getCategoryConfig() ) )
                .put( ParameterStore.ignoreCategoryConfigsPropertiesKey, true )
                .put( ParameterStore.ignoreMissingCategoriesKey, true );

        return (ResponseEntity) requestService.createBuilder( p, ResponseHandlers.wrapWithCopy( coreService, ResponseHandlers.categoriesTypeReference ) )
                .categories().toResponse();
    }


    /**
     * Unlike in getCategories, the first create argument is dataLanguage, while the id is
     * normalized and passed to the category step instead.
     */
    @Override public ResponseEntity<GetCategory200Response> getCategory( final String id, Integer maxObjects, final String category, final String dataLanguage, final GetInfoRequest getCategoryRequest )
    {
        final String idNorm = ResponseHandlers.normalizeString( id );
        // Example: a null maxObjects becomes 500; the same long is stored under maxObjectsKey and
        // passed to category(), so both see one limit.
        final long maxObjectCount = ControllerUtils.intOrDefault500( maxObjects );

        final ParameterStore p = ParameterStoreFactory.create( ControllerUtils.emptyIfNull( dataLanguage ), Collections.emptyList(), "", null, ControllerUtils.parseCategory( category ), ResponseHandlers.toCategoryConfig( getCategoryRequest.getCategoryConfig() ) )
                .put( ParameterStore.maxObjectsKey, maxObjectCount );

        return (ResponseEntity) requestService.createBuilder(
                        p, ResponseHandlers.wrapWithCopy( coreService, ResponseHandlers.categoryTypeReference ) )
                .category( idNorm, maxObjectCount )
                .toResponse();
    }


    /**
     * No category parameter is taken; DEFAULT_CATEGORY is used, and language, with null made
     * empty, leads the create arguments.
     */
    @Override public ResponseEntity<GetCategoryExpansionOptions200Response> getCategoryExpansionOptions( final String id, final String language, final GetInfoRequest getInfoRequest )
    {
        final String idNorm = ResponseHandlers.normalizeString( id );

        final ParameterStore p = ParameterStoreFactory.create( ControllerUtils.emptyIfNull( language ), Collections.emptyList(), "", null, FacetFactory.DEFAULT_CATEGORY, ResponseHandlers.toCategoryConfig( getInfoRequest.getCategoryConfig() ) );

        // The normalized id goes to the builder step, not into the ParameterStore.
        return (ResponseEntity) requestService.createBuilder( p, ResponseHandlers.wrapWithCopy( coreService, ResponseHandlers.expansionOptionsTypeReference ) )
                .expansionOptions( idNorm ).toResponse();
    }


    /**
     * Same setup as getCategoryExpansionOptions, but runs the histograms step with the histogram
     * type reference.
     */
    @Override public ResponseEntity<GetCategoryHistograms200Response> getCategoryHistograms( final String id, final String language, final GetInfoRequest body )
    {
        final String idNorm = ResponseHandlers.normalizeString( id );

        final ParameterStore p = ParameterStoreFactory.create( ControllerUtils.emptyIfNull( language ), Collections.emptyList(), "", null, FacetFactory.DEFAULT_CATEGORY, ResponseHandlers.toCategoryConfig( body.getCategoryConfig() ) );

        return (ResponseEntity) requestService.createBuilder( p,  ResponseHandlers.wrapWithCopy( coreService, ResponseHandlers.histogramsTypeReference ) )
                .histograms( idNorm ).toResponse();
    }

    /**
     * Same setup again with the objectCount step; body must be non-null, since its category config
     * is read directly.
     */
    @Override public ResponseEntity<GetCategoryObjectCount200Response> getCategoryObjectCount( final String id, final String language, final GetInfoRequest body )
    {
        final String idNorm = ResponseHandlers.normalizeString( id );

        final ParameterStore p = ParameterStoreFactory.create( ControllerUtils.emptyIfNull( language ), Collections.emptyList(), "", null, FacetFactory.DEFAULT_CATEGORY, ResponseHandlers.toCategoryConfig( body.getCategoryConfig() ) );

        return (ResponseEntity) requestService.createBuilder( p, ResponseHandlers.wrapWithCopy( coreService, ResponseHandlers.objectCountTypeReference ) )
                .objectCount( idNorm ).toResponse();
    }
}

/*
 * Serves three object-level operations: expanding an object, building an object dossier and
 * listing an object's expansion options. Each method follows one path. It packs the repository or
 * dataset, the parsed category and a category config into a parameter set through
 * ParameterFactory. It then asks requestService for a builder bound to a handler that pairs
 * objectConverter with the expected response type, runs one builder operation and returns its
 * toResponse result. The two injected fields are the only state the methods share.
 */
package de.cybenix.semspect.server.view.rest.controller;

import de.cybenix.semspect.server.core.instance.ParameterStore;
import de.cybenix.semspect.server.core.request.RequestBuilderFactory;
import de.cybenix.semspect.server.core.serialization.ObjectConverter;
import de.cybenix.semspect.server.view.rest.api.ObjectApiDelegate;
import de.cybenix.semspect.server.view.rest.model.Direction2;
import de.cybenix.semspect.server.view.rest.model.GetCategory200Response;
import de.cybenix.semspect.server.view.rest.model.GetCategoryExpansionOptions200Response;
import de.cybenix.semspect.server.view.rest.model.GetInfoRequest;
import de.cybenix.semspect.server.view.rest.model.GetObjectDossier200Response;
import de.cybenix.semspect.server.view.rest.model.GetObjectDossierRequest;
import de.cybenix.semspect.server.view.rest.util.ParameterFactory;

import java.util.Collections;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.http.ResponseEntity;
import org.springframework.stereotype.Controller;

@Controller
public class CategoryController implements ObjectApiDelegate {

    /**
     * Each handler asks this factory for a new builder, passing the parameter set and the response
     * handler that shapes the result.
     */
    @Autowired
    RequestBuilderFactory requestService;

    /**
     * Handed to ResponseHandlers.wrapWithCopy together with a type reference, which pairs it with
     * the response model each method declares.
     */
    @Autowired
    ObjectConverter objectConverter;

    @Override
    public ResponseEntity<GetCategory200Response> expandObject(Integer limit, String sessionId, String parentId,
                                                               Direction2 type, String repository,
                                                               String dataset,
                                                               String category,
                                                               GetInfoRequest getInfoRequest) {
        // The value chosen here is used twice, stored under maxObjectsKey and passed to
        // expandObject. Both sides therefore see the same cap, whatever limitOrDefault makes of
        // the caller's limit, null included.
        final var setLimit = ControllerUtils.limitOrDefault(limit);
        // Here the dataset, not the repository, fills the first slot of create. The repository
        // reaches the builder only as an explicit expandObject argument after normalizeString. put
        // adds the limit and its result is what createBuilder receives.
        final var parameters = ParameterFactory
                .create(ControllerUtils.emptyIfNull(dataset), Collections.emptyList(), "", null,
                        ControllerUtils.parseCategory(category),
                        ResponseHandlers.toCategoryConfig(getInfoRequest.getCategoryConfig()))
                .put(ParameterStore.maxObjectsKey, setLimit);
        // The raw ResponseEntity cast lets the builder's response be returned as the declared
        // generic type. type.getValue() is dereferenced directly, so a direction must be supplied.
        return (ResponseEntity) requestService
                .createBuilder(parameters, ResponseHandlers.wrapWithCopy(objectConverter, ResponseHandlers.categoryResponseTypeReference))
                .expandObject(ResponseHandlers.normalizeString(sessionId), ResponseHandlers.normalizeString(parentId), type.getValue(),
                        ResponseHandlers.normalizeString(repository),
                        setLimit)
                .toResponse();
    }

    /**
     * The request's category ids pass through emptyListIfNull and then normalizeNestedLists before
     * objectDossier sees them. The request body must be present because its category config is
     * read first.
     */
    @Override
    public ResponseEntity<GetObjectDossier200Response> getObjectDossier(String sessionId, String repository,
                                                                        String category,
                                                                        GetObjectDossierRequest getObjectDossierRequest) {
        // Unlike expandObject, the repository fills the first slot of create. No limit is added to
        // the parameter set.
        final var parameters = ParameterFactory
                .create(ControllerUtils.emptyIfNull(repository), Collections.emptyList(), "", null,
                        ControllerUtils.parseCategory(category),
                        ResponseHandlers.toCategoryConfig(getObjectDossierRequest.getCategoryConfig()));
        return (ResponseEntity) requestService
                .createBuilder(parameters, ResponseHandlers.wrapWithCopy(objectConverter, ResponseHandlers.objectDossierResponseTypeReference))
                .objectDossier(ResponseHandlers.normalizeString(sessionId),
                        ResponseHandlers.normalizeNestedLists(
                                ControllerUtils.emptyListIfNull(getObjectDossierRequest.getCategoryIds())))
                .toResponse();
    }

    /**
     * Only the normalized session id reaches the builder operation. Repository, category and
     * config travel solely through the parameter set.
     */
    @Override
    public ResponseEntity<GetCategoryExpansionOptions200Response> getObjectExpansionOptions(String sessionId,
                                                                                            String repository,
                                                                                            String category,
                                                                                            GetInfoRequest
                                                                                                    getInfoRequest) {
        final var parameters = ParameterFactory
                .create(ControllerUtils.emptyIfNull(repository), Collections.emptyList(), "", null,
                        ControllerUtils.parseCategory(category),
                        ResponseHandlers.toCategoryConfig(getInfoRequest.getCategoryConfig()));
        return (ResponseEntity) requestService
                .createBuilder(parameters, ResponseHandlers.wrapWithCopy(objectConverter, ResponseHandlers.expansionOptionsResponseTypeReference))
                .objectExpansionOptions(ResponseHandlers.normalizeString(sessionId))
                .toResponse();
    }
}

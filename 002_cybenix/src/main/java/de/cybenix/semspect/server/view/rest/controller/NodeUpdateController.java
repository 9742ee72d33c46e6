/*
 * Manages saved paths: listing, saving, deleting and updating them. Each method assembles a
 * parameter set from the repository and the parsed category with a config derived from null, then
 * obtains a builder from requestService. Save and update go through modifyPaths, which receives a
 * lambda that picks the operation to run on the callback object it is given. The injected
 * DtoConverter turns request bodies into custom category definitions for that lambda. updatePath
 * chooses between rename, a rejected replace and an update according to which request fields are
 * null.
 */
package de.cybenix.semspect.server.view.rest.controller;

import static de.cybenix.semspect.server.view.rest.controller.ControllerUtils.emptyIfNull;
import static de.cybenix.semspect.server.view.rest.controller.ControllerUtils.isTrue;
import static de.cybenix.semspect.server.view.rest.controller.ControllerUtils.parseCategory;
import static de.cybenix.semspect.server.view.rest.controller.ResponseHandlers.normalizeString;
import static de.cybenix.semspect.server.view.rest.controller.ResponseHandlers.toCategoryConfig;

import de.cybenix.semspect.server.core.exception.OperationNotSupportedException;
import de.cybenix.semspect.server.core.request.RequestBuilderFactory;
import de.cybenix.semspect.server.core.serialization.ObjectConverter;
import de.cybenix.semspect.server.view.rest.api.PathApiDelegate;
import de.cybenix.semspect.server.view.rest.model.CustomCategoryDefinitionDTO2;
import de.cybenix.semspect.server.view.rest.model.DeletePathResponse;
import de.cybenix.semspect.server.view.rest.model.GetPaths200Response;
import de.cybenix.semspect.server.view.rest.model.SavePath201Response;
import de.cybenix.semspect.server.view.rest.model.UpdatePathRequest;
import de.cybenix.semspect.server.view.rest.util.ParameterFactory;

import java.util.Collections;
import java.util.Objects;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.http.ResponseEntity;
import org.springframework.stereotype.Controller;
import org.tinylog.Logger;

@Controller
public class NodeUpdateController implements PathApiDelegate {

    @Autowired
    RequestBuilderFactory requestService;

    @Autowired
    ObjectConverter objectConverter;

    /**
     * Both conversion methods used below receive the repository argument as sent, not the
     * emptyIfNull result.
     */
    @Autowired
    DtoConverter nodeBuilder;

    @Override
    public ResponseEntity<GetPaths200Response> getPaths(String repository,
                                                        String category) {
        final var parameters = ParameterFactory
                .create(emptyIfNull(repository), Collections.emptyList(), "", null,
                        parseCategory(category),
                        toCategoryConfig(null));
        return (ResponseEntity) requestService
                .createBuilder(parameters, ResponseHandlers.wrapWithCopy(objectConverter, ResponseHandlers.pathsResponseTypeReference))
                .paths().toResponse();
    }

    /**
     * The lambda handed to modifyPaths calls save on the callback with a definition built from the
     * whole request body and returns save's result.
     */
    @Override
    public ResponseEntity<SavePath201Response> savePath(String repository,
                                                        String category,
                                                        CustomCategoryDefinitionDTO2 tree) {
        final var parameters = ParameterFactory
                .create(emptyIfNull(repository), Collections.emptyList(), "", null,
                        parseCategory(category),
                        toCategoryConfig(null));
        return (ResponseEntity) requestService
                .createBuilder(parameters, ResponseHandlers.wrapWithCopy(objectConverter, ResponseHandlers.savePathResponseTypeReference))
                .modifyPaths(cb -> cb
                        .save(nodeBuilder.toCustomCategoryDefinition(tree, repository)))
                .toResponse();
    }

    /**
     * The session id is normalized and the nullable recursive flag goes through isTrue before
     * deletePath runs.
     */
    @Override
    public ResponseEntity<DeletePathResponse> deletePath(String sessionId, String repository,
                                                         Boolean recursive, String category) {
        final var parameters = ParameterFactory
                .create(emptyIfNull(repository), Collections.emptyList(), "", null,
                        parseCategory(category),
                        toCategoryConfig(null));
        return (ResponseEntity) requestService
                .createBuilder(parameters, ResponseHandlers.wrapWithCopy(objectConverter, ResponseHandlers.deletePathResponseTypeReference))
                .deletePath(normalizeString(sessionId), isTrue(recursive))
                .toResponse();
    }

    @Override
    public ResponseEntity<SavePath201Response> updatePath(String sessionId, String repository,
                                                          Boolean overwrite, String category,
                                                          UpdatePathRequest updatePathRequest) {

        // Normalized once, so the same id is logged and set on the definition in whichever branch
        // runs.
        final var id = normalizeString(sessionId);
        // Here the repository goes into create as received, without emptyIfNull.
        final var parameters = ParameterFactory
                .create(repository, Collections.emptyList(), "", null,
                        parseCategory(category),
                        toCategoryConfig(null));

        return (ResponseEntity) requestService
                .createBuilder(parameters, ResponseHandlers.wrapWithCopy(objectConverter, ResponseHandlers.savePathResponseTypeReference))
                .modifyPaths(cb -> {
                    // Branches are checked in order. With no state and no path id, the path is
                    // renamed. Any path id leads to a replace, which is rejected. Otherwise state
                    // is present without a path id and the path is updated. Example: state null
                    // and pathId null gives a rename, while state set and pathId set still gives
                    // the rejected replace.
                    if (Objects.isNull(updatePathRequest.getState()) && Objects.isNull(updatePathRequest.getPathId())) { // rename
                        Logger.debug("Renaming of {}", id);
                        // setId replaces whatever id the conversion produced with the normalized
                        // id from the request path. The chained result is what rename receives.
                        return cb
                                .rename(nodeBuilder
                                        .toCustomCategoryDefinitionFromDto(updatePathRequest, repository)
                                        .setId(id));

                    } else if (Objects.nonNull(updatePathRequest.getPathId())) {
                        Logger.debug("Replace of {}", id);
                        // Reached whenever a path id is present, whether or not state is set. No
                        // callback operation is invoked in this branch.
                        throw new OperationNotSupportedException();
                    } else { // update
                        // Reached only when state is present and no path id is given. The id is
                        // set the same way as for rename.
                        Logger.debug("Update of {}", id);
                        // isTrue turns the nullable overwrite flag into the value handed to
                        // update.
                        return cb.update(nodeBuilder
                                        .toCustomCategoryDefinitionFromDto(updatePathRequest, repository)
                                        .setId(id),
                                isTrue(overwrite));
                    }
                })
                .toResponse();
    }
}

/*
 * Exposes saved trees over REST: listing them, saving a new one, updating one and deleting one.
 * Every method builds a parameter set from the repository and the parsed category with a config
 * derived from null. It then obtains a builder from requestService with a handler tied to the
 * response type and calls one tree operation. For save and update, the request's state is first
 * converted into a TreeStateNodeDTO with objectConverter and then passed through copyOf before the
 * builder receives it.
 */
package de.cybenix.semspect.server.view.rest.controller;

import static de.cybenix.semspect.server.view.rest.controller.ControllerUtils.emptyIfNull;
import static de.cybenix.semspect.server.view.rest.controller.ControllerUtils.parseCategory;
import static de.cybenix.semspect.server.view.rest.controller.ResponseHandlers.copyOf;
import static de.cybenix.semspect.server.view.rest.controller.ResponseHandlers.toCategoryConfig;

import de.cybenix.semspect.server.core.request.RequestBuilderFactory;
import de.cybenix.semspect.server.core.serialization.ObjectConverter;
import de.cybenix.semspect.server.core.model.datatransferobject.TreeStateNodeDTO;
import de.cybenix.semspect.server.view.rest.api.TreeApiDelegate;
import de.cybenix.semspect.server.view.rest.model.EmptyResponse;
import de.cybenix.semspect.server.view.rest.model.GetTrees200Response;
import de.cybenix.semspect.server.view.rest.model.SaveTree201Response;
import de.cybenix.semspect.server.view.rest.model.SavedExplorationDTO2;
import de.cybenix.semspect.server.view.rest.util.ParameterFactory;

import java.util.Collections;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.http.ResponseEntity;
import org.springframework.stereotype.Controller;

@Controller
public class LabelController implements TreeApiDelegate {

    @Autowired
    RequestBuilderFactory requestService;

    @Autowired
    ObjectConverter objectConverter;

    /**
     * Takes no session id. The listing depends only on the parameter set built from repository and
     * category, and trees() needs no arguments.
     */
    @Override
    public ResponseEntity<GetTrees200Response> getTrees(String repository,
                                                        String category) {
        final var parameters = ParameterFactory
                .create(emptyIfNull(repository), Collections.emptyList(), "", null,
                        parseCategory(category),
                        toCategoryConfig(null));
        return (ResponseEntity) requestService
                .createBuilder(parameters, ResponseHandlers.wrapWithCopy(objectConverter, ResponseHandlers.treesResponseTypeReference))
                .trees().toResponse();
    }

    /**
     * Uses emptyDataHandler instead of wrapWithCopy, matching the EmptyResponse body type. The
     * session id is passed to deleteTree as received, without normalizeString.
     */
    @Override
    public ResponseEntity<EmptyResponse> deleteTree(String sessionId, String repository,
                                                    String category) {
        final var parameters = ParameterFactory
                .create(emptyIfNull(repository), Collections.emptyList(), "", null,
                        parseCategory(category),
                        toCategoryConfig(null));
        return (ResponseEntity) requestService
                .createBuilder(parameters, ResponseHandlers.emptyDataHandler(objectConverter, ResponseHandlers.emptyResponseTypeReference))
                .deleteTree(sessionId).toResponse();
    }

    /**
     * The request body supplies three values: state, label and description. Only the state is
     * converted to TreeStateNodeDTO, while label and description pass through unchanged. The
     * request body must be present, since all three getters are called on it.
     */
    @Override
    public ResponseEntity<SaveTree201Response> saveTree(String repository,
                                                        String category,
                                                        SavedExplorationDTO2 tree) {
        final var parameters = ParameterFactory
                .create(emptyIfNull(repository), Collections.emptyList(), "", null,
                        parseCategory(category),
                        toCategoryConfig(null));
        // saveTreeResponseTypeReference is shared with updateTree, so both return a
        // SaveTree201Response.
        return (ResponseEntity) requestService
                .createBuilder(parameters, ResponseHandlers.wrapWithCopy(objectConverter, ResponseHandlers.saveTreeResponseTypeReference))
                .saveTree(copyOf(objectConverter.convert(tree.getState(), TreeStateNodeDTO.class)),
                        tree.getLabel(),
                        tree.getDescription())
                .toResponse();
    }

    /**
     * The argument order differs from saveTree. updateTree takes the session id, then label and
     * description, and the converted state last, so any reordering must follow the builder's
     * signature.
     */
    @Override
    public ResponseEntity<SaveTree201Response> updateTree(String sessionId,
                                                          String repository,
                                                          String category,
                                                          SavedExplorationDTO2 savedExpl) {
        final var parameters = ParameterFactory
                .create(emptyIfNull(repository), Collections.emptyList(), "", null,
                        parseCategory(category),
                        toCategoryConfig(null));
        // The raw ResponseEntity cast lets the builder's response be returned as the declared
        // SaveTree201Response type.
        return (ResponseEntity) requestService
                .createBuilder(parameters, ResponseHandlers.wrapWithCopy(objectConverter, ResponseHandlers.saveTreeResponseTypeReference))
                .updateTree(sessionId,
                        savedExpl.getLabel(),
                        savedExpl.getDescription(),
                        copyOf(objectConverter.convert(savedExpl.getState(), TreeStateNodeDTO.class)))
                .toResponse();
    }
}

/*
 * Handles a reload request. It builds a parameter set with empty repository and dataset slots, the
 * parsed category and a config derived from null, then runs the builder's reloadData operation.
 * The result is shaped into a Reload200Response by wrapWithCopy and objectConverter.
 */
package de.cybenix.semspect.server.view.rest.controller;

import static de.cybenix.semspect.server.view.rest.controller.ControllerUtils.parseCategory;
import static de.cybenix.semspect.server.view.rest.controller.ResponseHandlers.toCategoryConfig;

import de.cybenix.semspect.server.core.request.RequestBuilderFactory;
import de.cybenix.semspect.server.core.serialization.ObjectConverter;
import de.cybenix.semspect.server.view.rest.api.ReloadApiDelegate2;
import de.cybenix.semspect.server.view.rest.model.Reload200Response;
import de.cybenix.semspect.server.view.rest.util.ParameterFactory;

import java.util.List;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.http.ResponseEntity;
import org.springframework.stereotype.Controller;

@Controller
public class FlagController implements ReloadApiDelegate2 {

    @Autowired
    RequestBuilderFactory requestService;

    @Autowired
    ObjectConverter objectConverter;

    /**
     * The repository slot is a fixed empty string, so the reload is not tied to any repository.
     * toCategoryConfig(null) supplies the config because this call reads no request body.
     */
    @Override
    public ResponseEntity<Reload200Response> reload(Boolean ontologies, String category) {
        final var parameters = ParameterFactory
                .create("", List.of(), "", null,
                        parseCategory(category),
                        toCategoryConfig(null));
        return (ResponseEntity) requestService
                .createBuilder(parameters, ResponseHandlers.wrapWithCopy(objectConverter, ResponseHandlers.reloadResponseTypeReference))
                .reloadData().toResponse();
    }
}

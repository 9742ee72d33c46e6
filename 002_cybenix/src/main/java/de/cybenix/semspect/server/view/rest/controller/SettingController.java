/*
 * Handles two maintenance calls. One is a reload that hands the files flag to the builder and
 * returns a Reload200Response. The other is a config reload whose response has no body. Both leave
 * the repository and dataset slots empty, use a config derived from null, and reach the builder
 * through requestService.
 */
package de.cybenix.semspect.server.view.rest.controller;

import static de.cybenix.semspect.server.view.rest.controller.ControllerUtils.isTrue;
import static de.cybenix.semspect.server.view.rest.controller.ControllerUtils.parseCategory;
import static de.cybenix.semspect.server.view.rest.controller.ResponseHandlers.toCategoryConfig;

import de.cybenix.semspect.server.core.model.FacetFactory;
import de.cybenix.semspect.server.core.request.RequestBuilderFactory;
import de.cybenix.semspect.server.core.serialization.ObjectConverter;
import de.cybenix.semspect.server.view.rest.api.ReloadApiDelegate;
import de.cybenix.semspect.server.view.rest.model.Reload200Response;
import de.cybenix.semspect.server.view.rest.util.ParameterFactory;

import java.util.Collections;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.http.ResponseEntity;
import org.springframework.stereotype.Component;

@Component
public class SettingController implements ReloadApiDelegate {

    @Autowired
    RequestBuilderFactory requestService;

    @Autowired
    ObjectConverter objectConverter;

    /**
     * isTrue converts the nullable files flag before reload is called. The category from the
     * request is parsed into the parameter set.
     */
    @Override
    public ResponseEntity<Reload200Response> reload(Boolean files,
                                                    String category) {

        final var parameters = ParameterFactory
                .create("", Collections.emptyList(), "", null,
                        parseCategory(category),
                        toCategoryConfig(null));
        return (ResponseEntity) requestService
                .createBuilder(parameters, ResponseHandlers.wrapWithCopy(objectConverter, ResponseHandlers.reloadResponseTypeReference))
                .reload(isTrue(files))
                .toResponse();
    }

    /**
     * Takes no category, so FacetFactory.DEFAULT_CATEGORY is used directly. emptyBodyHandler is
     * called without the converter, matching the Void response type.
     */
    @Override
    public ResponseEntity<Void> reloadConfig() {
        final var parameters = ParameterFactory
                .create("", Collections.emptyList(), "", null,
                        FacetFactory.DEFAULT_CATEGORY,
                        toCategoryConfig(null));
        return (ResponseEntity) requestService
                .createBuilder(parameters, ResponseHandlers.emptyBodyHandler())
                .reloadConfig()
                .toResponse();
    }
}

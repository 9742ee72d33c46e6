/*
 * Serves the ExplorationApi2 endpoints under the configured base path, default /api; getDelegate
 * is overridden so every handler reuses one delegate fixed at construction.
 */
package de.cybenix.semspect.server.view.rest.api;

import java.util.Optional;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Controller;
import org.springframework.web.bind.annotation.RequestMapping;

@Controller
@RequestMapping("${openapi.semSpect.base-path:/api}")
public class ExplorationController2 implements ExplorationApi2 {

    private final ExplorationApiDelegate delegate;

    public ExplorationController2(@Autowired(required = false) ExplorationApiDelegate delegate) {
        // With no delegate bean injected, falls back to one that holds this controller.
        this.delegate = Optional.ofNullable(delegate).orElse(new ControllerFallbackDelegate(this));
    }

    @Override
    public ExplorationApiDelegate getDelegate() {
        return delegate;
    }

}

/*
 * Serves the PathApi endpoints under the configured base path, default /api; getDelegate is
 * overridden so every handler reuses one delegate fixed at construction.
 */
package de.cybenix.semspect.server.view.rest.api;

import java.util.Optional;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Controller;
import org.springframework.web.bind.annotation.RequestMapping;

@Controller
@RequestMapping("${openapi.semSpect.base-path:/api}")
public class PathController implements PathApi {

    private final PathsApiDelegate delegate;

    public PathController(@Autowired(required = false) PathsApiDelegate delegate) {
        // With no PathsApiDelegate bean injected, falls back to one that holds this controller.
        this.delegate = Optional.ofNullable(delegate).orElse(new PathControllerFallbackDelegate(this));
    }

    @Override
    public PathsApiDelegate getDelegate() {
        return delegate;
    }

}

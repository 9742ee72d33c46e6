/*
 * Serves the Initialization API mappings under the configured base path, /api by default, passing
 * each call to one delegate chosen at construction.
 */
package de.cybenix.semspect.server.view.rest.api;

import java.util.Optional;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Controller;
import org.springframework.web.bind.annotation.RequestMapping;

@Controller
@RequestMapping("${openapi.semSpect.base-path:/api}")
public class InitializationController implements InitializationApi {

    private final InitializationApiDelegate delegate;

    public InitializationController(@Autowired(required = false) InitializationApiDelegate initializationApiDelegate) {
        // Without an InitializationApiDelegate bean, null arrives and the default delegate is
        // used.
        this.delegate = Optional.ofNullable(initializationApiDelegate).orElse(new InitializationDefaultDelegate(this));
    }

    @Override
    public InitializationApiDelegate getInitializationDelegate() {
        return delegate;
    }

}

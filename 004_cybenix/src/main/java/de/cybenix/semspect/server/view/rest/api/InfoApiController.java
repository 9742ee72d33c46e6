/*
 * Registers the Info endpoint as a Spring controller under the configurable base path. getInfo is
 * routed to an injected InfoApiDelegate bean, or to an InfoApiDefaultDelegate when no such bean
 * exists.
 */
package de.cybenix.semspect.server.view.rest.api;

import java.util.Optional;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Controller;
import org.springframework.web.bind.annotation.RequestMapping;

// CODE-FORMATTER-OFF
/**
 * REST-API implementation for the InfoApi.
 */
@Controller
@RequestMapping("${openapi.semSpect.base-path:/api}")
public class InfoApiController implements InfoApi {

    private final InfoApiDelegate delegate;

    public InfoApiController(@Autowired(required = false) InfoApiDelegate delegate) {
        // With required = false, Spring passes null when no delegate bean is defined. The fallback
        // then answers with the inherited 501 default.
        this.delegate = Optional.ofNullable(delegate).orElse(new InfoApiDefaultDelegate(this));
    }

    @Override
    public InfoApiDelegate getDelegate() {
        return delegate;
    }

}
// CODE-FORMATTER-ON

/*
 * Registers the Init endpoint as a Spring controller under the configurable base path. init is
 * routed to an injected InitApiDelegate bean, or else to an InitApiDefaultDelegate.
 */
package de.cybenix.semspect.server.view.rest.api;

import java.util.Optional;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Controller;
import org.springframework.web.bind.annotation.RequestMapping;

// CODE-FORMATTER-OFF
/**
 * REST-API implementation for the InitApi.
 */
@Controller
@RequestMapping("${openapi.semSpect.base-path:/api}")
public class InitApiController implements InitApi {

    private final InitApiDelegate delegate;

    public InitApiController(@Autowired(required = false) InitApiDelegate delegate) {
        // Spring passes null here when no delegate bean exists, and the fallback then inherits the
        // 501 default.
        this.delegate = Optional.ofNullable(delegate).orElse(new InitApiDefaultDelegate(this));
    }

    @Override
    public InitApiDelegate getDelegate() {
        return delegate;
    }

}
// CODE-FORMATTER-ON

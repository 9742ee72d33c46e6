/*
 * Spring MVC controller for /init under the configured base path, which is empty when unset. It
 * keeps the injected InitApiDelegate, or an InitControllerDefaultDelegate when no bean exists.
 */
package de.cybenix.semspect.server.view.rest.api;

import java.util.Optional;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Controller;
import org.springframework.web.bind.annotation.RequestMapping;

@Controller
@RequestMapping("${openapi.semSpect.base-path:}")
public class InitController implements InitApi {

    private final InitApiDelegate delegate;

    public InitController(@Autowired(required = false) final InitApiDelegate delegate) {
        // Chosen once at construction; getDelegate always returns this same instance.
        this.delegate = Optional.ofNullable(delegate).orElse(new InitControllerDefaultDelegate(this));
    }

    @Override
    public InitApiDelegate getDelegate() {
        return delegate;
    }

}

/*
 * Spring MVC controller for /info under the configured base path, which is empty when unset. It
 * keeps the injected InfoApiDelegate, or an InfoControllerDefaultDelegate when no bean exists.
 */
package de.cybenix.semspect.server.view.rest.api;

import java.util.Optional;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Controller;
import org.springframework.web.bind.annotation.RequestMapping;

@Controller
@RequestMapping("${openapi.semSpect.base-path:}")
public class InfoController implements InfoApi {

    private final InfoApiDelegate delegate;

    public InfoController(@Autowired(required = false) final InfoApiDelegate delegate) {
        // Built once, so every request shares this delegate instance.
        this.delegate = Optional.ofNullable(delegate).orElse(new InfoControllerDefaultDelegate(this));
    }

    @Override
    public InfoApiDelegate getDelegate() {
        return delegate;
    }

}

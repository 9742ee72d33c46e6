/*
 * Exposes PathApi's handlers as a Spring controller bound to one delegate, chosen once at
 * construction.
 */
package de.cybenix.semspect.server.view.rest.api;

import java.util.Optional;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Controller;
import org.springframework.web.bind.annotation.RequestMapping;

@Controller
@RequestMapping("${openapi.semSpect.base-path:}")
public class PathApiController implements PathApi {

    private final PathApiDelegate delegate;

    public PathApiController(@Autowired(required = false) PathApiDelegate delegate) {
        // If no PathApiDelegate bean exists, the fallback inherits PathApiDelegate's defaults,
        // which answer 501 NOT_IMPLEMENTED.
        this.delegate = Optional.ofNullable(delegate).orElse(new PathApiDefaultDelegate(this));
    }

    @Override
    public PathApiDelegate getDelegate() {
        return delegate;
    }

}

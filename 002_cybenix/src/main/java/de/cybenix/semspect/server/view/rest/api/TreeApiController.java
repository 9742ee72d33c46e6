/*
 * Serves the saved-exploration tree endpoints under the configured base path and routes every call
 * to one delegate chosen at construction.
 */
package de.cybenix.semspect.server.view.rest.api;

import java.util.Optional;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Controller;
import org.springframework.web.bind.annotation.RequestMapping;

@Controller
@RequestMapping("${openapi.semSpect.base-path:}")
public class TreeApiController implements TreeApi {

    private final TreeApiDelegate delegate;

    public TreeApiController(@Autowired(required = false) TreeApiDelegate delegate) {
        this.delegate = Optional.ofNullable(delegate).orElse(new TreeApiStub(this));
    }

    @Override
    public TreeApiDelegate getDelegate() {
        // Overrides the interface default, which would build a fresh wrapper on each call, so all
        // handlers share this delegate.
        return delegate;
    }

}

/*
 * Serves the relation endpoints under the configured base path and routes every call to one
 * delegate chosen at construction.
 */
package de.cybenix.semspect.server.view.rest.api;

import java.util.Optional;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Controller;
import org.springframework.web.bind.annotation.RequestMapping;

@Controller
@RequestMapping("${openapi.semSpect.base-path:}")
public class RelationApiController implements RelationApi {

    private final RelationApiDelegate delegate;

    public RelationApiController(@Autowired(required = false) RelationApiDelegate delegate) {
        // Spring passes null when no delegate bean exists, so the stub's inherited defaults then
        // answer with status 501.
        this.delegate = Optional.ofNullable(delegate).orElse(new RelationApiStub(this));
    }

    @Override
    public RelationApiDelegate getDelegate() {
        return delegate;
    }

}

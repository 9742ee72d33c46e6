/*
 * Serves the NodeApi endpoints under the base-path property, which defaults to empty.
 */
package de.cybenix.semspect.server.view.rest.api;

import java.util.Optional;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Controller;
import org.springframework.web.bind.annotation.RequestMapping;

@Controller
@RequestMapping("${openapi.semSpect.base-path:}")
public class NodeController implements NodeApi {

    private final DefaultApi delegate;

    public NodeController(@Autowired(required = false) DefaultApi delegate) {
        // Uses the injected DefaultApi bean if present, otherwise a forwarder built once here.
        this.delegate = Optional.ofNullable(delegate).orElse(new NodeControllerForwarder(this));
    }

    @Override
    public DefaultApi getDelegate() {
        return delegate;
    }

}

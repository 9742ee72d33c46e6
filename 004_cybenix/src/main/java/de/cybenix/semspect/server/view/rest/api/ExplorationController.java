/*
 * Serves the ExplorationApi endpoints under openapi.semSpect.base-path, or /api if that is unset,
 * and forwards each request to one delegate fixed at construction.
 */
package de.cybenix.semspect.server.view.rest.api;

import java.util.Optional;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Controller;
import org.springframework.web.bind.annotation.RequestMapping;

  @Controller
  @RequestMapping("${openapi.semSpect.base-path:/api}")
  public class ExplorationController implements ExplorationApi {

    private final ExampleRestApi delegate;

    public ExplorationController(@Autowired(required = false) ExampleRestApi delegate) {
        // Without an injected bean, it falls back to a DefaultApiDelegate bound to this
        // controller.
        this.delegate = Optional.ofNullable(delegate).orElse(new DefaultApiDelegate(this));
    }

    @Override
    public ExampleRestApi delegate() {
        // Returns the same instance on each call, while the interface default builds a new adapter
        // each time.
        return delegate;
    }

}

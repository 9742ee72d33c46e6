/*
 * Spring controller serving the ExplorationApi4 routes under openapi.semSpect.base-path (default
 * /api), passing each call to one delegate chosen once at construction.
 */
package de.cybenix.semspect.server.view.rest.api;

import java.util.Optional;

import org.springframework.stereotype.Controller;
import org.springframework.web.bind.annotation.RequestMapping;

@Controller
@RequestMapping("${openapi.semSpect.base-path:/api}")
public class ExplorationController4 implements ExplorationApi4 {

    private final ExplorationApiDelegate2 delegate;

    public ExplorationController4(@org.springframework.beans.factory.annotation.Autowired(required = false) ExplorationApiDelegate2 delegate) {
        // Without an ExplorationApiDelegate2 bean, the fallback answers both routes with 501.
        this.delegate = Optional.ofNullable(delegate).orElse(new ExplorationControllerFallback(this));
    }

    @Override
    public ExplorationApiDelegate2 getDelegate() {
        return delegate;
    }

}

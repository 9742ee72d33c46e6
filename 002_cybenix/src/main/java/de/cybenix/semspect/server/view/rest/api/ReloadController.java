/*
 * Spring MVC controller implementing UserDataApi under the configured base path, which is empty
 * when unset.
 */
package de.cybenix.semspect.server.view.rest.api;

import java.util.Optional;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Controller;
import org.springframework.web.bind.annotation.RequestMapping;

@Controller
@RequestMapping("${openapi.semSpect.base-path:}")
public class ReloadController implements UserDataApi {

    private final ReloadApiDelegate2 delegate;

    public ReloadController(@Autowired(required = false) final ReloadApiDelegate2 delegate) {
        // Uses the injected ReloadApiDelegate2, or a ReloadControllerDefault when no bean exists;
        // getDelegate returns that instance.
        this.delegate = Optional.ofNullable(delegate).orElse(new ReloadControllerDefault(this));
    }

    @Override
    public ReloadApiDelegate2 getDelegate() {
        return delegate;
    }

}

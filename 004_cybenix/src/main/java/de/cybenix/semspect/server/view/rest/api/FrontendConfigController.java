/*
 * Spring controller exposing FrontendConfigApi under openapi.semSpect.base-path (default /api).
 * Its delegate is chosen once at construction: the injected FrontendConfigApiDelegate bean if one
 * exists, otherwise a FrontendConfigControllerFallback, which returns 501.
 */
package de.cybenix.semspect.server.view.rest.api;

import java.util.Optional;

import org.springframework.stereotype.Controller;
import org.springframework.web.bind.annotation.RequestMapping;

@Controller
@RequestMapping("${openapi.semSpect.base-path:/api}")
public class FrontendConfigController implements FrontendConfigApi {

    private final FrontendConfigApiDelegate delegate;

    public FrontendConfigController(@org.springframework.beans.factory.annotation.Autowired(required = false) FrontendConfigApiDelegate delegate) {
        this.delegate = Optional.ofNullable(delegate).orElse(new FrontendConfigControllerFallback(this));
    }

    @Override
    public FrontendConfigApiDelegate getDelegate() {
        return delegate;
    }

}

/*
 * Spring controller exposing DELETE /userdata under openapi.semSpect.base-path (default /api). It
 * delegates to the injected UserDataApiDelegate or, when none is registered, to a
 * UserDataControllerFallback that answers 501.
 */
package de.cybenix.semspect.server.view.rest.api;

import java.util.Optional;

import org.springframework.stereotype.Controller;
import org.springframework.web.bind.annotation.RequestMapping;

@Controller
@RequestMapping("${openapi.semSpect.base-path:/api}")
public class UserDataController implements UserDataApi {

    private final UserDataApiDelegate delegate;

    public UserDataController(@org.springframework.beans.factory.annotation.Autowired(required = false) UserDataApiDelegate delegate) {
        this.delegate = Optional.ofNullable(delegate).orElse(new UserDataControllerFallback(this));
    }

    @Override
    public UserDataApiDelegate getDelegate() {
        return delegate;
    }

}

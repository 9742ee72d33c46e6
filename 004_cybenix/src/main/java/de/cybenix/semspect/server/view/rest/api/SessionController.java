package de.cybenix.semspect.server.view.rest.api;

import java.util.Optional;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Controller;
import org.springframework.web.bind.annotation.RequestMapping;

@Controller
@RequestMapping("${openapi.semSpect.base-path:/api}")
public class SessionController implements SessionApi {

    private final SessionApiDelegate delegate;

    public SessionController(@Autowired(required = false) SessionApiDelegate sessionApiDelegate) {
        // With no SessionApiDelegate bean, null arrives and the default delegate is used. orElse
        // builds that default even when a bean exists.
        this.delegate = Optional.ofNullable(sessionApiDelegate).orElse(new SessionDefaultDelegate(this));
    }

    /**
     * Returns the single delegate chosen in the constructor.
     */
    @Override
    public SessionApiDelegate getSessionDelegate() {
        return delegate;
    }

}

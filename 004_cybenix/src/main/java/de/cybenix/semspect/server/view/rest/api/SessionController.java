package de.cybenix.semspect.server.view.rest.api;

import java.util.Optional;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Controller;
import org.springframework.web.bind.annotation.RequestMapping;

@Controller
@RequestMapping("${openapi.semSpect.base-path:/api}")
public class SessionController implements SessionApi {

    private final SessionApi2 delegate;

    public SessionController(@Autowired(required = false) SessionApi2 sessionApiDelegate) {
        // With no SessionApi2 bean, null arrives and the default delegate is used. orElse
        // builds that default even when a bean exists.
        this.delegate = Optional.ofNullable(sessionApiDelegate).orElse(new SessionDefaultDelegate(this));
    }

    /**
     * Returns the single delegate chosen in the constructor.
     */
    @Override
    public SessionApi2 getSessionDelegate() {
        return delegate;
    }

}

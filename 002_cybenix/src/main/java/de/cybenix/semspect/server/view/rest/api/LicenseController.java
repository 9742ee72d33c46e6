/*
 * Serves GET /license under the base-path property, which defaults to empty.
 */
package de.cybenix.semspect.server.view.rest.api;

import java.util.Optional;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Controller;
import org.springframework.web.bind.annotation.RequestMapping;

@Controller
@RequestMapping("${openapi.semSpect.base-path:}")
public class LicenseController implements LicenseApi {

    private final LicenseApiDelegate delegate;

    public LicenseController(@Autowired(required = false) LicenseApiDelegate delegate) {
        // Uses the injected delegate bean when one exists, otherwise a forwarder around this
        // controller. The choice is fixed once, at construction.
        this.delegate = Optional.ofNullable(delegate).orElse(new LicenseControllerForwarder(this));
    }

    @Override
    public LicenseApiDelegate getDelegate() {
        return delegate;
    }

}

/*
 * Registers the License endpoint as a Spring controller under the configurable base path.
 * getLicense is routed to an injected LicenseApiDelegate bean, or to a LicenseApiDefaultDelegate
 * when none exists.
 */
package de.cybenix.semspect.server.view.rest.api;

import java.util.Optional;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Controller;
import org.springframework.web.bind.annotation.RequestMapping;

// CODE-FORMATTER-OFF
/**
 * REST-API implementation for the LicenseApi.
 */
@Controller
@RequestMapping("${openapi.semSpect.base-path:/api}")
public class LicenseApiController implements LicenseApi {

    private final LicenseApiDelegate delegate;

    public LicenseApiController(@Autowired(required = false) LicenseApiDelegate delegate) {
        // Spring passes null when no delegate bean is defined, and the fallback then answers with
        // the inherited 501 default.
        this.delegate = Optional.ofNullable(delegate).orElse(new LicenseApiDefaultDelegate(this));
    }

    @Override
    public LicenseApiDelegate getDelegate() {
        return delegate;
    }

}
// CODE-FORMATTER-ON

/*
 * Serves the Report API mappings under the configured base path, /api by default, forwarding each
 * call to one delegate fixed at construction.
 */
package de.cybenix.semspect.server.view.rest.api;

import java.util.Optional;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Controller;
import org.springframework.web.bind.annotation.RequestMapping;

@Controller
@RequestMapping("${openapi.semSpect.base-path:/api}")
public class ReportController implements ReportApi {

    private final ReportApiDelegate delegate;

    public ReportController(@Autowired(required = false) ReportApiDelegate reportApiDelegate) {
        // A missing ReportApiDelegate bean arrives as null, selecting ReportDefaultDelegate.
        this.delegate = Optional.ofNullable(reportApiDelegate).orElse(new ReportDefaultDelegate(this));
    }

    @Override
    public ReportApiDelegate getReportDelegate() {
        return delegate;
    }

}

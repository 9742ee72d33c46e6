/*
 * Spring MVC controller exposing the ExplorationApi3 tree endpoints under the base path from
 * openapi.semSpect.base-path, default /api; every inherited handler forwards to getDelegate(),
 * which here returns one delegate fixed at construction.
 */
package de.cybenix.semspect.server.view.rest.api;

import java.util.Optional;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Controller;
import org.springframework.web.bind.annotation.RequestMapping;

@Controller

@RequestMapping("${openapi.semSpect.base-path:/api}")
public class ExplorationController3 implements ExplorationApi3 {

    private final TreeApiDelegate delegate;

    public ExplorationController3(@Autowired(required = false) TreeApiDelegate delegate) {
        // With required=false Spring passes null when no TreeApiDelegate bean exists, so the
        // fallback wraps this controller instead.
        this.delegate = Optional.ofNullable(delegate).orElse(new DefaultApiDelegate3(this));
    }

    @Override
    public TreeApiDelegate getDelegate() {
        return delegate;
    }

}

/*
 * Spring MVC controller for the category endpoints, mounted under the configured base path, or
 * /api when that is unset. It fixes one delegate at construction for every inherited handler.
 */
package de.cybenix.semspect.server.view.rest.api;

import java.util.Optional;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Controller;
import org.springframework.web.bind.annotation.RequestMapping;

@Controller
@RequestMapping("${openapi.semSpect.base-path:/api}")
public class CategoryController implements CategoryApi {

    private final CategoryApiDelegate delegate;

    public CategoryController(@Autowired(required = false) final CategoryApiDelegate delegate) {
        // When no CategoryApiDelegate bean exists, this falls back to a delegate whose inherited
        // methods all answer 501.
        this.delegate = Optional.ofNullable(delegate).orElse(new CategoryControllerDefaultDelegate(this));
    }

    @Override
    public CategoryApiDelegate getDelegate() {
        return delegate;
    }

}

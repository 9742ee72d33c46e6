/*
 * Answers browser requests for the root path, /index.html and /semspect with a redirect to the
 * frontend's index page, using one URL computed when the controller is created.
 */
package de.cybenix.semspect.server.view.rest.controller;

import jakarta.servlet.ServletContext;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Controller;
import org.springframework.web.bind.annotation.GetMapping;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.servlet.view.RedirectView;

@Controller
@RequestMapping(path = "/")
public class RedirectController {
    private final String indexUrl;

    /**
     * The URL is fixed at construction by prefixing the servlet context path. For example, a
     * context path of /app gives /app/frontend/index-relative.html, so the redirect follows
     * wherever the application is mounted.
     */
    public RedirectController(@Autowired ServletContext context) {
        this.indexUrl = context.getContextPath() + "/frontend/index-relative.html";
    }

    @GetMapping("/")
    public RedirectView redirectRoot() {
        return new RedirectView(indexUrl);
    }

    @GetMapping("/index.html")
    public RedirectView redirectIndexHtml() {
        return new RedirectView(indexUrl);
    }

    @GetMapping("/semspect")
    public RedirectView redirectSemspect() {
        return new RedirectView(indexUrl);
    }
}

/*
 * Serves the root path by reading sentry.html from the configured frontend location and returning
 * its text as an HTML page with status 200.
 */
package de.cybenix.semspect.server.view.rest.api2;

import de.cybenix.semspect.server.view.rest.ServerConfiguration;

import java.io.IOException;
import java.nio.charset.StandardCharsets;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.core.io.Resource;
import org.springframework.core.io.ResourceLoader;
import org.springframework.http.HttpHeaders;
import org.springframework.http.ResponseEntity;
import org.springframework.stereotype.Controller;
import org.springframework.web.bind.annotation.GetMapping;

@Controller
public class RootController {
  @Autowired
  private ServerConfiguration serverConfiguration;
  @Autowired
  private ResourceLoader resourceLoader;
  @GetMapping("/")
  public ResponseEntity<String> getRootPage() throws IOException {
    // The location is joined by plain string concatenation, so it must end in a separator: "web/"
    // gives "web/sentry.html", while "web" gives "websentry.html".
    final Resource resource = resourceLoader.getResource(serverConfiguration.getFrontendLocation() + "sentry.html");
    // Read as UTF-8; a read failure throws IOException, which propagates out of getRootPage.
    final String content = resource.getContentAsString(StandardCharsets.UTF_8);
    final HttpHeaders headers = new HttpHeaders();


    headers.add("Content-Type", "text/html");

    return ResponseEntity.status(200)
        .headers(headers)
        .body(content);
  }
}

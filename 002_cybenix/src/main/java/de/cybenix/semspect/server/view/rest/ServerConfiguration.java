/*
 * Binds the server.frame-ancestors property into a list of Content-Security-Policy frame-ancestors
 * sources. When the property is unset, the list holds only 'self'.
 */
package de.cybenix.semspect.server.view.rest;

import java.util.List;

import org.springframework.boot.context.properties.ConfigurationProperties;
import org.springframework.context.annotation.Configuration;

@Configuration
@ConfigurationProperties(prefix = "server")
public class ServerConfiguration {

    private List<String> frameAncestors = List.of("'self'");

    public List<String> getFrameAncestors() {
        return frameAncestors;
    }

    public void setFrameAncestors(List<String> frameAncestors) {
        this.frameAncestors = frameAncestors;
    }
}

/*
 * Binds server-level settings: a frameAncestors list under the server prefix, defaulting to the
 * single entry 'self' with its quotes, and the frontend location, defaulting to
 * classpath:/frontend/.
 */
package de.cybenix.semspect.server.view.rest;

import java.util.List;

import lombok.Getter;
import lombok.Setter;

import org.springframework.beans.factory.annotation.Value;
import org.springframework.boot.context.properties.ConfigurationProperties;
import org.springframework.context.annotation.Configuration;

@Configuration
@ConfigurationProperties(prefix = "server")
public class ServerConfiguration {
    @Getter
    @Setter
    private List<String> frameAncestors = List.of("'self'");

    @Value("${semspect.frontend.location:classpath:/frontend/}")
    @Getter
    private String frontendLocation;
}

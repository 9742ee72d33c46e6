/*
 * Registers a Spring Boot disk-space health indicator over the directory holding the managed store
 * indices, so the health report turns down once free space there drops below the configured
 * threshold.
 */
package de.cybenix.semspect.server.app.rdfrest.actuator;

import de.cybenix.semspect.server.backend.rdf.configuration.SemStoresConfiguration;

import java.io.File;
import java.nio.file.Path;
import java.nio.file.Paths;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Value;
import org.springframework.boot.health.application.DiskSpaceHealthIndicator;
import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Configuration;
import org.springframework.util.unit.DataSize;

@Configuration
public class HealthConfiguration {
    @Bean
    public DiskSpaceHealthIndicator diskSpaceHealthIndicator(@Autowired SemStoresConfiguration config, @Value("${management.health.diskspace.threshold:1GB}") String threshold) {
        // Without a configured indices directory the working directory "." is watched instead; the
        // threshold string ("1GB" unless management.health.diskspace.threshold is set) goes
        // through DataSize.parse, so a malformed value stops the bean from being created.
        File directory = config.getManaged().computeIndicesDirectoryAsPath().orElse(Paths.get(".")).toFile();
        return new DiskSpaceHealthIndicator(directory, DataSize.parse(threshold));
    }
}

/*
 * Boots a minimal non-web Spring context made only of property binding, SemStoresConfiguration and
 * HealthConfiguration. It then asks its DiskSpaceHealthIndicator for a detailed report. The report
 * must name the managed indices directory as its path and take its threshold from
 * management.health.diskspace.threshold.
 */
package de.cybenix.semspect.server.app.rdfrest.actuator;

import static org.junit.jupiter.api.Assertions.assertEquals;

import de.cybenix.semspect.server.backend.rdf.configuration.SemStoresConfiguration;

import java.nio.file.Path;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;
import org.springframework.boot.Banner;
import org.springframework.boot.WebApplicationType;
import org.springframework.boot.autoconfigure.context.ConfigurationPropertiesAutoConfiguration;
import org.springframework.boot.builder.SpringApplicationBuilder;
import org.springframework.boot.health.application.DiskSpaceHealthIndicator;
import org.springframework.boot.health.contributor.Health;
import org.springframework.boot.health.contributor.Status;
import org.springframework.context.ConfigurableApplicationContext;

/** The disk-space indicator of the health endpoint, built by the program's configuration from its settings. */
class HealthConfigurationTest {

    @TempDir
    Path dir;

    @Test
    void diskSpaceIsCheckedOnTheManagedIndicesDirectoryWithTheConfiguredThreshold() {
        // Try-with-resources closes the context after the checks, even when an assertion fails.
        try (ConfigurableApplicationContext context = new SpringApplicationBuilder(
                ConfigurationPropertiesAutoConfiguration.class, SemStoresConfiguration.class, HealthConfiguration.class)
                .web(WebApplicationType.NONE).bannerMode(Banner.Mode.OFF).logStartupInfo(false)
                .run("--semspect.rdf.managed.indicesDirectory=" + dir, "--management.health.diskspace.threshold=2MB")) {
            Health health = context.getBean(DiskSpaceHealthIndicator.class).health(true);
            // UP relies on the temporary directory's disk having more than the 2 MB threshold
            // free.
            assertEquals(Status.UP, health.getStatus());
            assertEquals(dir.toAbsolutePath().toString(), health.getDetails().get("path"));
            // Spring reads 2MB as binary megabytes: 2 × 1024 × 1024 = 2097152 bytes.
            assertEquals(2L * 1024 * 1024, health.getDetails().get("threshold"));
        }
    }
}

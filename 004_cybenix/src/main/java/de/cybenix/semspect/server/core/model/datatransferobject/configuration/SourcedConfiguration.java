/*
 * Base for configuration objects that remember the file path they were loaded from. The path is
 * kept out of JSON and is exposed as an Optional that stays empty until code sets it.
 */
package de.cybenix.semspect.server.core.model.datatransferobject.configuration;

import com.fasterxml.jackson.annotation.JsonIgnore;

import java.nio.file.Path;
import java.util.Optional;

public class SourcedConfiguration {
    @JsonIgnore
    private Path configurationSource;

    public Optional<Path> getConfigurationSource() {
        return Optional.ofNullable(configurationSource);
    }

    public SourcedConfiguration setConfigurationSource(Path configurationSource) {
        this.configurationSource = configurationSource;
        return this;
    }
}

/*
 * Binds the semspect.rdf properties: the list of database entries, the managed-mode directories
 * and the terminateOnInitializationError flag, which defaults to false. Two computed views, kept
 * out of JSON, inspect the entries: one finds the first entry whose database name is default-db,
 * the other reports smart mode when any entry has no mode or a mode containing smart in any letter
 * case.
 */
package de.cybenix.semspect.server.backend.rdf.configuration;

import com.fasterxml.jackson.annotation.JsonIgnore;

import java.util.ArrayList;
import java.util.List;
import java.util.Optional;

import org.springframework.boot.context.properties.ConfigurationProperties;
import org.springframework.context.annotation.Configuration;

@Configuration
@ConfigurationProperties(prefix = "semspect.rdf")
public class SemStoresConfiguration
{
    private List<SemStoreConfiguration> databases = new ArrayList<>();
    private SemStoreManagedConfiguration managed = new SemStoreManagedConfiguration();
    private boolean terminateOnInitializationError = false;

    public List<SemStoreConfiguration> getDatabases() {
        return databases;
    }

    public SemStoresConfiguration setDatabases(List<SemStoreConfiguration> databases) {
        this.databases = databases;
        return this;
    }

    public SemStoreManagedConfiguration getManaged() {
        return managed;
    }

    public SemStoresConfiguration setManaged(SemStoreManagedConfiguration managed) {
        this.managed = managed;
        return this;
    }

    public boolean isTerminateOnInitializationError() {
        return terminateOnInitializationError;
    }

    public void setTerminateOnInitializationError(boolean terminateOnInitializationError) {
        this.terminateOnInitializationError = terminateOnInitializationError;
    }

    @JsonIgnore
    public Optional<SemStoreConfiguration> computeSmartModeDBIfExistent() {
        return getDatabases()
            .stream()
            .filter(config -> config.getDatabase().equals("default-db")) // Smart mode has the fixed value "default-db" for the database attribute
            .findFirst();
    }

    @JsonIgnore
    public boolean computeIsSmartMode() {
        return getDatabases()
            .stream()
            .anyMatch(config -> {
                // Smart mode is the default
                String mode = config.getMode();

                // Modes null or Smart count as smart and load does not; an empty database list
                // gives false.
                return mode == null || mode.toLowerCase().contains(StartupMode.SMART.name().toLowerCase());
            });
    }
}

/*
 * Root of the dossier configuration, listing one Database entry per database with its attributes
 * and carrying the inherited source path.
 */
package de.cybenix.semspect.server.core.model.datatransferobject.configuration.dossier;

import de.cybenix.semspect.server.core.model.datatransferobject.configuration.SourcedConfiguration;
import de.cybenix.utils.obfuscation.SerializedConfiguration;

import java.util.ArrayList;
import java.util.List;

public class Configuration extends SourcedConfiguration implements SerializedConfiguration {
    /**
     * Starts as an empty mutable list, so both defaultConfiguration and the constructor give a
     * configuration with no databases.
     */
    private List<Database> databases = new ArrayList<>();

    public Configuration() {
    }

    public static Configuration defaultConfiguration() {
        return new Configuration();
    }

    public List<Database> getDatabases() {
        return databases;
    }

    public Configuration setDatabases(List<Database> databases) {
        this.databases = databases;
        return this;
    }
}

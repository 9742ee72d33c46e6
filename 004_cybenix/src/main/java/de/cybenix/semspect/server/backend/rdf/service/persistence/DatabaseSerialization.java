/*
 * Mutable holder for one database's stored state: its store configuration, a free-form metadata
 * map and a data version. Each setter returns the same instance, so calls can be chained. The
 * no-argument constructor leaves every field null or zero until it is set.
 */
package de.cybenix.semspect.server.backend.rdf.service.persistence;

import de.cybenix.semspect.server.backend.rdf.configuration.SemStoreConfiguration;
import de.cybenix.semspect.server.core.model.datatransferobject.DataTransferObject;

import java.util.Map;

public class DatabaseSerialization implements DataTransferObject {
    private SemStoreConfiguration semStoreConfiguration;
    private Map<String, Object> metadata;
    private int dataVersion;

    public DatabaseSerialization() {
    }

    public SemStoreConfiguration getSemStoreConfiguration() {
        return this.semStoreConfiguration;
    }

    /**
     * DatabaseSerializationStore takes this configuration's database value as the folder name when
     * saving, so it must be set before save.
     */
    public DatabaseSerialization setSemStoreConfiguration(final SemStoreConfiguration semStoreConfiguration) {
        this.semStoreConfiguration = semStoreConfiguration;
        return this;
    }

    public int getDataVersion() {
        return this.dataVersion;
    }

    public DatabaseSerialization setDataVersion(final int dataVersion) {
        this.dataVersion = dataVersion;
        return this;
    }

    public Map<String, Object> getMetadata() {
        return this.metadata;
    }

    public DatabaseSerialization setMetadata(final Map<String, Object> metadata) {
        this.metadata = metadata;
        return this;
    }
}

/*
 * Binds a database name to the attributes configured for it. defaultConfiguration yields an entry
 * with the name and an empty mutable attribute list; the plain constructor leaves attributes null
 * until setAttributes runs, so callers of getAttributes must allow for null in that case.
 */
package de.cybenix.semspect.server.core.model.datatransferobject.configuration.dossier;

import de.cybenix.utils.obfuscation.SerializedConfiguration;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

public class Database implements SerializedConfiguration {

    private String database;
    private List<Attribute> attributes;

    public Database() {
    }

    public String getDatabase() {
        return database;
    }

    public Database setDatabase(String database) {
        this.database = database;
        return this;
    }

    public static Database defaultConfiguration(String database) {
        return new Database()
                .setDatabase(database)
                .setAttributes(new ArrayList<>());
    }

    public List<Attribute> getAttributes() {
        return attributes;
    }

    public Database setAttributes(List<Attribute> attributes) {
        this.attributes = attributes;
        return this;
    }

    /**
     * Equal when the names and the attribute lists match under Objects.equals, which compares
     * Attribute entries in order using their id-and-type equality; hashCode combines the same two
     * values.
     */
    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        Database database = (Database) o;
        return Objects.equals(getDatabase(), database.getDatabase()) &&
               Objects.equals(getAttributes(), database.getAttributes());
    }

    @Override
    public int hashCode() {
        return Objects.hash(getDatabase(), getAttributes());
    }
}

/*
 * Names a single database for the server configuration; equality and hashing rest on that name
 * alone.
 */
package de.cybenix.semspect.server.core.model.datatransferobject.configuration.server;

import de.cybenix.semspect.server.core.model.datatransferobject.DataTransferObject;

import java.util.Objects;

public class Database implements DataTransferObject {
    private String database;

    public Database() {
    }

    public String getDatabase() {
        return database;
    }

    public Database setDatabase(String database) {
        this.database = database;
        return this;
    }

    /**
     * Builds an entry with only the name set, the counterpart of the defaultConfiguration
     * factories in the other configuration packages.
     */
    public static Database defaultConfiguration(String database) {
        return new Database()
                .setDatabase(database);
    }

    @Override
    public boolean equals(Object o) {
        // Two entries with null names are equal, and because classes must match exactly, a
        // subclass instance never equals a Database.
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        Database database1 = (Database) o;
        return Objects.equals(database, database1.database);
    }

    @Override
    public int hashCode() {
        return Objects.hash(database);
    }
}

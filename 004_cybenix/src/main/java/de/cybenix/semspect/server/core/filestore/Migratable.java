/*
 * Reports stored and current format versions of persisted data and copies it before migration.
 */
package de.cybenix.semspect.server.core.filestore;

public interface Migratable {

    long getStoredVersion();

    long getCurrentVersion();

    String createMigrationBackup();

}

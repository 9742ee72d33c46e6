/*
 * NOT_FOUND error that names the requested database id in its message and exposes the id via
 * getDatabaseId.
 */
package de.cybenix.semspect.server.core.b;

public class DatabaseNotFoundException extends QueryFailedException {
    private final String databaseId;

    public DatabaseNotFoundException(String databaseId) {
        super(
            ErrorCode.NOT_FOUND,
            "Requested database " + databaseId + " not found"
        );
        this.databaseId = databaseId;
    }

    public String getDatabaseId() {
        return databaseId;
    }
}

/*
 * Holds three values: a timestamp string, a content description and a Status. Each value has both
 * a chained setter that returns this and a void bean setter, so an instance can be built fluently
 * or filled with plain setter calls. Equality and hash cover all three fields.
 */
package de.cybenix.semspect.server.core.model.database;

import de.cybenix.semspect.server.core.model.datatransferobject.DataTransferObject;

import java.util.Objects;

/**
 * The index section of a database description: when the index was built, what it holds and whether
 * the database is ready.
 */
public class DatabaseMetaInfoDTOIndex implements DataTransferObject {

    /**
     * Stored as text exactly as given; nothing here checks or parses its format.
     */
    private String timestamp;

    private String contentDescription;

    private Status status;

    /**
     * Returns this, so calls can be chained, e.g. new
     * DatabaseMetaInfoDTOIndex().timestamp(t).status(s).
     */
    public DatabaseMetaInfoDTOIndex timestamp(String timestamp) {
        this.timestamp = timestamp;
        return this;
    }

    public String getTimestamp() {
        return timestamp;
    }

    public void setTimestamp(String timestamp) {
        this.timestamp = timestamp;
    }

    public DatabaseMetaInfoDTOIndex contentDescription(String contentDescription) {
        this.contentDescription = contentDescription;
        return this;
    }

    public String getContentDescription() {
        return contentDescription;
    }

    public void setContentDescription(String contentDescription) {
        this.contentDescription = contentDescription;
    }

    public DatabaseMetaInfoDTOIndex status(Status status) {
        this.status = status;
        return this;
    }

    public Status getStatus() {
        return status;
    }

    public void setStatus(Status status) {
        this.status = status;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (o == null || getClass() != o.getClass()) {
            return false;
        }
        DatabaseMetaInfoDTOIndex index = (DatabaseMetaInfoDTOIndex) o;
        // Objects.equals treats two null strings as equal; status is compared by reference.
        return Objects.equals(this.timestamp, index.timestamp)
                && Objects.equals(this.contentDescription, index.contentDescription)
                && this.status == index.status;
    }

    @Override
    public int hashCode() {
        return Objects.hash(timestamp, contentDescription, status);
    }

    @Override
    public String toString() {
        // Produces text over several lines, with one field per line; a field that is unset prints
        // as null.
        return "class DatabaseMetaInfoDTOIndex {\n"
                + "    timestamp: " + timestamp + "\n"
                + "    contentDescription: " + contentDescription + "\n"
                + "    status: " + status + "\n"
                + "}";
    }
}

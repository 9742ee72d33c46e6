/*
 * Holds one query string behind a chaining setter; equality and hash follow that string, and a
 * null query equals another null query.
 */
package de.cybenix.semspect.server.core.model.datatransferobject;

import java.util.Objects;

/**
 * Answer holding the text of a query.
 */
public class QueryDTO implements DataTransferObject {

    private String query;

    public String getQuery() {
        return query;
    }

    /**
     * Returns this, so new QueryDTO().setQuery(text) builds the answer in one expression.
     */
    public QueryDTO setQuery(String query) {
        this.query = query;
        return this;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        QueryDTO queryDTO = (QueryDTO) o;
        return Objects.equals(query, queryDTO.query);
    }

    @Override
    public int hashCode() {
        return Objects.hashCode(query);
    }

    @Override
    public String toString() {
        return "QueryDTO{query='" + query + "'}";
    }
}

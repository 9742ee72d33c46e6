/*
 * Holds the response to a query: a body DTO plus an HTTP-style status code and text. Results are
 * built either through the static factories (ok, created, noContent, resetContent), which fix the
 * code and text, or through chained setters that return the same instance. The Mapper factories
 * expose those constructors as function values, while failingMapper yields one that throws on any
 * input.
 */
package de.cybenix.semspect.server.core.request;

import de.cybenix.semspect.server.core.b.UnsupportedQueryException;
import de.cybenix.semspect.server.core.model.datatransferobject.DataTransferObject;
import de.cybenix.semspect.server.core.model.datatransferobject.ErrorDTO;

public class QueryResult {

    private DataTransferObject body;
    private String statusText;
    private int statusCode;

    /**
     * The parameter order differs from create, which takes the code before the text.
     */
    private QueryResult(DataTransferObject body, String statusText, int statusCode) {
        this.body = body;
        this.statusText = statusText;
        this.statusCode = statusCode;
    }

    /**
     * This package-private no-arg constructor leaves body and text null and the code 0 until the
     * setters fill them.
     */
    QueryResult() {
    }

    public DataTransferObject getBody() {
        return body;
    }

    public QueryResult setBody(DataTransferObject body) {
        this.body = body;
        return this;
    }

    public String getStatusText() {
        return statusText;
    }

    public QueryResult setStatusText(String statusText) {
        this.statusText = statusText;
        return this;
    }


    public int getStatusCode() {
        return statusCode;
    }

    public QueryResult setStatusCode(int statusCode) {
        this.statusCode = statusCode;
        return this;
    }

    @Override
    public String toString() {
        return "QueryResult{" +
                "body=" + body +
                ", statusText='" + statusText + '\'' +
                ", statusCode=" + statusCode +
                '}';
    }

    public static QueryResult create(DataTransferObject body, int statusCode, String statusText) {
        return new QueryResult(body, statusText, statusCode);
    }

    /**
     * True only for an ErrorDTO body; a null body gives false, because instanceof is false for
     * null.
     */
    public boolean isErrorBody() {
        return body instanceof ErrorDTO;
    }


    public static de.cybenix.utils.core.function.Mapper<DataTransferObject, QueryResult> okMapper(){
        return QueryResult::ok;
    }

    public static QueryResult ok(DataTransferObject body) {
        return QueryResult.create(body, 200, "OK");
    }


    public static de.cybenix.utils.core.function.Mapper<DataTransferObject, QueryResult> createdMapper(){
        return QueryResult::created;
    }

    public static QueryResult created(DataTransferObject body) {
        return QueryResult.create(body, 201, "CREATED");
    }

    public static de.cybenix.utils.core.function.Mapper<DataTransferObject, QueryResult> noContentMapper(){
        return QueryResult::noContent;
    }

    public static de.cybenix.utils.core.function.Mapper<DataTransferObject, QueryResult> resetContentMapper(){
        return QueryResult::resetContent;
    }

    /**
     * The returned mapper never yields a result: applying it to any input throws
     * UnsupportedQueryException.
     */
    public static de.cybenix.utils.core.function.Mapper<DataTransferObject, QueryResult> failingMapper(){
        return input -> {
            throw new UnsupportedQueryException();
        };
    }


    public static QueryResult noContent(DataTransferObject body) {
        return QueryResult.create(body, 204, "OK_NO_CONTENT");
    }

    /**
     * Reuses code 200, so it differs from ok only by the status text 'RESET_CONTENT'.
     */
    public static QueryResult resetContent(DataTransferObject body) {
        return QueryResult.create(body, 200, "RESET_CONTENT");
    }
}

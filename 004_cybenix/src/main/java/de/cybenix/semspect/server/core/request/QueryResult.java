/*
 * Holds a response as a body, a numeric status code and a status text, with fluent setters and
 * static factories for common statuses. The ok, created, noContent and resetContent factories all
 * go through create. Each matching mapper method returns its factory as a ComposableFunction, so
 * it can be chained after a function that yields a DataTransferObject. throwingMapper instead
 * fails on any input.
 */
package de.cybenix.semspect.server.core.request;

import de.cybenix.semspect.server.core.error.ServerError;
import de.cybenix.semspect.server.core.model.datatransferobject.CsvStreamable;
import de.cybenix.semspect.server.core.model.datatransferobject.DataTransferObject;
import de.cybenix.utils.match.ComposableFunction;

public class QueryResult {
    private DataTransferObject body;
    private String statusText;
    private int statusCode;

    /**
     * Takes the text before the code, while create takes the code before the text and swaps them
     * back.
     */
    private QueryResult(final DataTransferObject body, final String statusText, final int statusCode) {
        this.body = body;
        this.statusText = statusText;
        this.statusCode = statusCode;
    }

    /**
     * Leaves body and text null and the code 0 until the setters fill them.
     */
    @SuppressWarnings("unused")
    QueryResult() {
    }

    public DataTransferObject getBody() {
        return body;
    }

    /**
     * Setters change this instance in place and return it, so every holder of the object sees the
     * change.
     */
    public QueryResult setBody(final DataTransferObject body) {
        this.body = body;
        return this;
    }

    public String getStatusText() {
        return statusText;
    }

    public QueryResult setStatusText(final String statusText) {
        this.statusText = statusText;
        return this;
    }

    public int getStatusCode() {
        return statusCode;
    }

    public QueryResult setStatusCode(final int statusCode) {
        this.statusCode = statusCode;
        return this;
    }

    @Override
    public String
            toString() {
        return "QueryResult{" +
               "body=" + body +
               ", statusText='" + statusText + '\'' +
               ", statusCode=" + statusCode +
               '}';
    }

    public static QueryResult create(final DataTransferObject body, final int statusCode, final String statusText) {
        return new QueryResult(body, statusText, statusCode);
    }

    public boolean isErrorBody() {
        return body instanceof CsvStreamable;
    }

    public static ComposableFunction<DataTransferObject, QueryResult> okMapper() {
        return QueryResult::ok;
    }

    public static QueryResult ok(final DataTransferObject body) {
        return create(body, 200, "OK");
    }

    public static ComposableFunction<DataTransferObject, QueryResult> createdMapper() {
        return QueryResult::created;
    }

    public static QueryResult created(final DataTransferObject body) {
        return create(body, 201, "CREATED");
    }

    public static ComposableFunction<DataTransferObject, QueryResult> noContentMapper() {
        return QueryResult::noContent;
    }

    public static ComposableFunction<DataTransferObject, QueryResult> resetContentMapper() {
        return QueryResult::resetContent;
    }

    /**
     * Ignores its argument and throws a ServerError whenever applied, so it never yields a
     * QueryResult.
     */
    public static ComposableFunction<DataTransferObject, QueryResult> throwingMapper() {
        return object -> {
            throw new ServerError();
        };
    }

    public static QueryResult noContent(final DataTransferObject body) {
        return create(body, 204, "OK_NO_CONTENT");
    }

    public static QueryResult resetContent(final DataTransferObject body) {
        return create(body, 200, "RESET_CONTENT");
    }

}

/*
 * Holds a response body together with an HTTP status code and status text, and offers factories
 * that give a body a fixed status. The mapper methods return method references to those factories,
 * so a chain can turn its DataTransferObject into a result as its last step. throwingMapper
 * instead raises ResponseException every time it is applied.
 */
package de.cybenix.semspect.server.core.request;

import de.cybenix.semspect.server.core.exception.ResponseException;
import de.cybenix.semspect.server.core.model.datatransferobject.DataTransferObject;
import de.cybenix.semspect.server.core.model.datatransferobject.ErrorDTO;
import de.cybenix.utils.conditional.ChainableFunction;

import java.net.HttpURLConnection;

/**
 * Result wrapper containing the HTTP body and status of a response.
 */
public class QueryResult {

    /**
     * Any of these may stay unset: the no-argument constructor leaves body and statusText null and
     * statusCode 0.
     */
    private DataTransferObject body;
    private String statusText;
    private int statusCode;

    private QueryResult(DataTransferObject body, String statusText, int statusCode) {
        this.body = body;
        this.statusText = statusText;
        this.statusCode = statusCode;
    }

    QueryResult() {
    }

    public DataTransferObject getBody() {
        return body;
    }

    /**
     * Each setter returns this, so a result can be filled in with one chained expression.
     */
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

    /**
     * Takes the status code before the text, which is the reverse of the private constructor's
     * order.
     */
    public static QueryResult of(DataTransferObject body, int statusCode, String statusText) {
        return new QueryResult(body, statusText, statusCode);
    }

    /**
     * True only for an ErrorDTO body; a null body gives false.
     */
    public boolean hasErrorBody() {
        return body instanceof ErrorDTO;
    }

    public static ChainableFunction<DataTransferObject, QueryResult> okMapper() {
        return QueryResult::ok;
    }

    public static QueryResult ok(DataTransferObject body) {
        return of(body, HttpURLConnection.HTTP_OK, "OK");
    }

    public static ChainableFunction<DataTransferObject, QueryResult> createdMapper() {
        return QueryResult::created;
    }

    public static QueryResult created(DataTransferObject body) {
        return of(body, HttpURLConnection.HTTP_CREATED, "CREATED");
    }

    public static ChainableFunction<DataTransferObject, QueryResult> noContentMapper() {
        return QueryResult::noContent;
    }

    public static ChainableFunction<DataTransferObject, QueryResult> resetContentMapper() {
        return QueryResult::resetContent;
    }

    /**
     * The body is ignored, and applying this mapper never yields a result.
     */
    public static ChainableFunction<DataTransferObject, QueryResult> throwingMapper() {
        return body -> {
            throw new ResponseException();
        };
    }

    /**
     * Status 204 with the text OK_NO_CONTENT; the given body is still kept.
     */
    public static QueryResult noContent(DataTransferObject body) {
        return of(body, HttpURLConnection.HTTP_NO_CONTENT, "OK_NO_CONTENT");
    }

    /**
     * Uses status 200 with the text RESET_CONTENT, so only the text tells it apart from ok.
     */
    public static QueryResult resetContent(DataTransferObject body) {
        return of(body, HttpURLConnection.HTTP_OK, "RESET_CONTENT");
    }
}

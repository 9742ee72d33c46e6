package de.cybenix.semspect.server.core.request;

import de.cybenix.semspect.server.core.exception.ConfigurationException;
import de.cybenix.semspect.server.core.model.datatransferobject.DataTransferObject;
import de.cybenix.semspect.server.core.model.datatransferobject.StreamedDataTransferObject;
import de.cybenix.utils.common.function.ResultCreator;

/**
 * Container for a query action's main result and meta information
 */
public class QueryResult {

    /**
     * Body of the result
     */
    private DataTransferObject body;

    /**
     * HTTP status message
     */
    private String statusText;

    /**
     * HTTP status code
     */
    private int statusCode;

    /**
     * Result constructor
     *
     * @param body body data
     * @param text HTTP status text
     * @param code HTTP status code
     */
    private QueryResult(final DataTransferObject body, final String text, final int code) {
        this.body = body;
        this.statusText = text;
        this.statusCode = code;
    }

    /**
     * Leaves body and statusText null and statusCode 0 until the setters fill them.
     */
    QueryResult() {
    }

    // -----------------------------------------------------------------------------------------------------------------
    // Getters and setters
    // -----------------------------------------------------------------------------------------------------------------

    /**
     * Getter of the body
     *
     * @return the body
     */
    public DataTransferObject getBody() {
        return this.body;
    }

    /**
     * Setter of the body
     *
     * @param body the new body
     * @return this instance for chained calls
     */
    public QueryResult setBody(final DataTransferObject body) {
        this.body = body;
        return this;
    }

    /**
     * Getter of the HTTP status text
     *
     * @return the status text
     */
    public String getStatusText() {
        return this.statusText;
    }

    /**
     * Setter of the HTTP status text
     *
     * @return this instance for chained calls
     */
    public QueryResult setStatusText(final String text) {
        this.statusText = text;
        return this;
    }

    /**
     * Getter of the HTTP status code
     *
     * @return the status code
     */
    public int getStatusCode() {
        return this.statusCode;
    }

    /**
     * Setter of the HTTP status code
     *
     * @return this instance for chained calls
     */
    public QueryResult setStatusCode(final int code) {
        this.statusCode = code;
        return this;
    }

    // -----------------------------------------------------------------------------------------------------------------
    // Generic methods
    // -----------------------------------------------------------------------------------------------------------------

    /**
     * @inheritDoc
     */
    @Override
    public String toString() {
        return "QueryResult" + "{" + "body=" + this.body + ", statusText='" + this.statusText + '\'' + ", statusCode=" + this.statusCode + '}';
    }

    /**
     * Factory for QueryResult instance
     *
     * @param body the body of the query result
     * @param code the HTTP status code
     * @param text the HTTP status text equivalent to the code
     * @return the new QueryResult object
     */
    public static QueryResult create(final DataTransferObject body, final int code, final String text) {
        // Takes code before text, while the private constructor takes text before code; keep the
        // order straight when adding factories.
        return new QueryResult(body, text, code);
    }

    /**
     * Checks if the body is a streamed data transfer object
     *
     * @return true if the body is streamed, false otherwise
     */
    public boolean isStreamed() {
        // A null body counts as not streamed, because instanceof is false for null.
        return this.body instanceof StreamedDataTransferObject;
    }

    // -----------------------------------------------------------------------------------------------------------------
    // HTTP status codes
    // -----------------------------------------------------------------------------------------------------------------

    /**
     * Factory method for status codes 200
     *
     * @return the provided result factory
     */
    public static ResultCreator<DataTransferObject, QueryResult> okResultFactory() {
        // Returned as a ResultCreator so it can be handed to RequestBuilder as the result creator.
        return QueryResult::ok;
    }

    /**
     * OK (200) status code factory
     *
     * @param data the body data
     * @return the query result
     */
    public static QueryResult ok(final DataTransferObject data) {
        return create(data, 200, "OK");
    }

    /**
     * Factory method for status code 201
     *
     * @return result factory
     */
    public static ResultCreator<DataTransferObject, QueryResult> createdResultFactory() {
        return QueryResult::created;
    }

    /**
     * Created (201) status code factory
     *
     * @param data the body data
     * @return the query result
     */
    public static QueryResult created(final DataTransferObject data) {
        return create(data, 201, "CREATED");
    }

    /**
     * Factory method for status code 204
     *
     * @return result factory
     */
    public static ResultCreator<DataTransferObject, QueryResult> noContentResultFactory() {
        return QueryResult::noContent;
    }

    /**
     * Factory method for the reset content result (status code 200)
     *
     * @return result factory
     */
    public static ResultCreator<DataTransferObject, QueryResult> resetContentResultFactory() {
        return QueryResult::resetContent;
    }

    /**
     * Factory method for throwing configuration exceptions
     *
     * @return result factory
     */
    public static ResultCreator<DataTransferObject, QueryResult> throwingResultFactory() {
        // Ignores its input and always throws ConfigurationException, so it never yields a
        // QueryResult; RequestBuilder.executeSafely uses it for its error request.
        return result -> {
            throw new ConfigurationException();
        };
    }

    /**
     * OK_NO_CONTENT (204) status code factory
     *
     * @param data the body data
     * @return the query result
     */
    public static QueryResult noContent(final DataTransferObject data) {
        // The body is still stored even though the code is 204.
        return create(data, 204, "OK_NO_CONTENT");
    }

    /**
     * RESET_CONTENT status text factory with status code 200
     *
     * @param data the body data
     * @return the query result
     */
    public static QueryResult resetContent(final DataTransferObject data) {
        // The code stays 200; only the text RESET_CONTENT tells this result apart from OK.
        return create(data, 200, "RESET_CONTENT");
    }
}

/*
 * Mutable result record with public body, status, status text and errors fields, filled through
 * setters that return the same instance so calls chain.
 */
package de.cybenix.semspect.server.neo4japp.procedure.outputwrapper;

import de.cybenix.utils.obfuscation.ObfuscationMarker;

import java.net.HttpURLConnection;
import java.util.StringJoiner;

@ObfuscationMarker
public class OWObject {

    public Object body;
    /**
     * Held as a long though setStatus takes an int; the int widens on assignment.
     */
    public long status;
    public String statusText;
    public Object errors;

    public OWObject setBody(Object body) {
        this.body = body;
        return this;
    }

    public OWObject setStatus(int statusCode) {
        this.status = statusCode;
        return this;
    }

    public OWObject setStatusText(String statusText) {
        this.statusText = statusText;
        return this;
    }

    @SuppressWarnings("UnusedReturnValue")
    public OWObject setErrors(Object errors){
        this.errors = errors;
        return this;
    }

    /**
     * Marks one chunk of a streamed answer with status 206 and text PARTIAL_CONTENT; the body is
     * set separately.
     */
    public OWObject setPartialContent() {
        return setStatus(HttpURLConnection.HTTP_PARTIAL).setStatusText("PARTIAL_CONTENT");
    }

    @Override
    public String toString() {
        // Labels the body as data and leaves the errors field out of the text.
        return new StringJoiner(", ", OWObject.class.getSimpleName() + "[", "]")
                .add("data=" + body)
                .add("status=" + status)
                .add("statusText='" + statusText + "'")
                .toString();
    }
}

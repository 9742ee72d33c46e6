/*
 * Holds an arbitrary body object; setBody returns this so calls can be chained.
 */
package de.cybenix.utils.neo4j.filedownloader.commons;

public class BodyDTO {
    public Object body;

    public Object getBody() {
        return body;
    }

    public BodyDTO setBody(Object body) {
        this.body = body;
        return this;
    }
}

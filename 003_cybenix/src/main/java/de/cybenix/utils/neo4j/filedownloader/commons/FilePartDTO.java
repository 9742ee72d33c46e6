/*
 * One text chunk of a Base64-encoded file, as produced and consumed by FileEncoderDecoder; setBody
 * returns this.
 */
package de.cybenix.utils.neo4j.filedownloader.commons;

public class FilePartDTO {
    public String body;

    public FilePartDTO setBody(String body) {
        this.body = body;
        return this;
    }

    public String getBody() {
        return body;
    }
}

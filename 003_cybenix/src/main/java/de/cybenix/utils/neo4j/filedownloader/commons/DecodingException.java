/*
 * Unchecked exception that carries the cause of a failed decoding step.
 */
package de.cybenix.utils.neo4j.filedownloader.commons;

public class DecodingException extends RuntimeException {
    public DecodingException(Throwable cause) {
        super(cause);
    }
}

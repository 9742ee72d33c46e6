/*
 * Unchecked exception thrown by FileEncoderDecoder.encode when reading the input fails.
 */
package de.cybenix.utils.neo4j.filedownloader.commons;

public class EncodingException extends RuntimeException {
    public EncodingException(Throwable cause) {
        super(cause);
    }
}

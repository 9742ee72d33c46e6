/*
 * Unchecked exception for XML writing, built from a message, optionally with a cause.
 */
package de.cybenix.semspect.store.report.errors;

public class XmlWriteException extends RuntimeException {

    public XmlWriteException(String s) {
        super(s);
    }

    public XmlWriteException(String msg, Throwable throwable) {
        super(msg, throwable);
    }
}

/*
 * Sends RDF4J parser warnings to the warn log, and errors and fatal errors to the error log,
 * passing only the message and dropping line and column.
 */
package de.cybenix.rdf.parse;

import de.cybenix.a.k.log.LogContext;

import org.eclipse.rdf4j.rio.ParseErrorListener;

public class ParseErrorLogger implements ParseErrorListener {
    @Override
    public void warning(final String msg, final long lineNo, final long colNo) {
        LogContext.current().warn(msg);
    }

    @Override
    public void error(final String msg, final long lineNo, final long colNo) {
        LogContext.current().error(msg);
    }

    @Override
    public void fatalError(final String msg, final long lineNo, final long colNo) {
        LogContext.current().error(msg);
    }
}

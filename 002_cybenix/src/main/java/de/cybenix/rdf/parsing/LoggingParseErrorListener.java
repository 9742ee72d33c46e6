/*
 * Reports parser warnings and errors to the log by message only, dropping line and column; it
 * throws nothing, so whether parsing stops is left to the parser.
 */
package de.cybenix.rdf.parsing;

import org.eclipse.rdf4j.rio.ParseErrorListener;
import org.tinylog.Logger;

public class LoggingParseErrorListener implements ParseErrorListener {
    @Override
    public void warning(String msg, long lineNo, long colNo) {
        Logger.warn(msg);
    }

    @Override
    public void error(String msg, long lineNo, long colNo) {
        Logger.error(msg);
    }

    @Override
    public void fatalError(String msg, long lineNo, long colNo) {
        Logger.error(msg);
    }
}

/*
 * Creates RDF parsers by passing each requested format directly to Rio's registry.
 */
package de.cybenix.parsing;

import org.eclipse.rdf4j.rio.RDFFormat;
import org.eclipse.rdf4j.rio.RDFParser;
import org.eclipse.rdf4j.rio.Rio;

public class DefaultParserFactory implements ParserFactory {
    @Override public RDFParser createParser(RDFFormat format) {
        return Rio.createParser(format);
    }
}

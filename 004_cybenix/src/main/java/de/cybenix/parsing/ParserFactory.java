/*
 * Creates an RDF4J parser for a given RDF format.
 */
package de.cybenix.parsing;

import org.eclipse.rdf4j.rio.RDFFormat;
import org.eclipse.rdf4j.rio.RDFParser;

public interface ParserFactory {
    RDFParser createParser(RDFFormat format);
}

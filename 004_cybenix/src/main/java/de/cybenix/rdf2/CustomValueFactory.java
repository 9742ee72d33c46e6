/*
 * Adds nothing to RDF4J's SimpleValueFactory; RdfSupport builds the shared VALUE_FACTORY from it.
 */
package de.cybenix.rdf2;

import org.eclipse.rdf4j.model.impl.SimpleValueFactory;

class CustomValueFactory extends SimpleValueFactory {
}

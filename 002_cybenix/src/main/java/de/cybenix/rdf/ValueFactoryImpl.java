package de.cybenix.rdf;

import org.eclipse.rdf4j.model.impl.SimpleValueFactory;

/**
 * A plain subclass of the RDF4J builtin {@link SimpleValueFactory}.
 */
class ValueFactoryImpl extends SimpleValueFactory {}

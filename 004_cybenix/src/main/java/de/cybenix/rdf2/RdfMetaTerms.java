/*
 * Builds the set once, at class load. Vocabularies.getIRIs reads the IRI constants declared on
 * rdf4j's RDF class, and each is kept as its full string value in an unmodifiable set.
 */
package de.cybenix.rdf2;

import java.util.Set;
import java.util.stream.Collectors;

import org.eclipse.rdf4j.model.Value;
import org.eclipse.rdf4j.model.util.Vocabularies;
import org.eclipse.rdf4j.model.vocabulary.RDF;

/**
 * Full IRI strings of all rdf: vocabulary terms.
 */
public class RdfMetaTerms {
	public static final Set<String> RDF_META_TERMS = Vocabularies.getIRIs(RDF.class).stream()
		.map(Value::stringValue)
		.collect(Collectors.toUnmodifiableSet());
}

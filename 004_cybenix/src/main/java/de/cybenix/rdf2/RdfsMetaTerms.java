/*
 * Builds the set once, at class load. Vocabularies.getIRIs reads the IRI constants declared on
 * rdf4j's RDFS class, and each is kept as its full string value in an unmodifiable set.
 */
package de.cybenix.rdf2;

import java.util.Set;
import java.util.stream.Collectors;

import org.eclipse.rdf4j.model.Value;
import org.eclipse.rdf4j.model.util.Vocabularies;
import org.eclipse.rdf4j.model.vocabulary.RDFS;

/**
 * Full IRI strings of all rdfs: vocabulary terms.
 */
public class RdfsMetaTerms {
	public static final Set<String> RDFS_META_TERMS = Vocabularies.getIRIs(RDFS.class).stream()
		.map(Value::stringValue)
		.collect(Collectors.toUnmodifiableSet());
}

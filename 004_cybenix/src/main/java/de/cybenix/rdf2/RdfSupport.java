/*
 * Static RDF helpers: the shared value factory, the SKOS and combined vocabulary term lists,
 * lookup of a term by dictionary id, and loading of a bundled prefix table. None of the methods
 * depends on another, so no call order applies.
 */
package de.cybenix.rdf2;

import de.cybenix.dictionary.build.TermDictionary;
import de.cybenix.util.ResourceUtils;
import de.cybenix.core.index.triples.TripleRole;

import java.io.IOException;
import java.io.InputStream;
import java.util.Map;
import java.util.Optional;
import java.util.Set;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import org.eclipse.collections.impl.bimap.mutable.HashBiMap;
import org.eclipse.rdf4j.model.Value;
import org.eclipse.rdf4j.model.ValueFactory;
import org.eclipse.rdf4j.model.util.Vocabularies;
import org.eclipse.rdf4j.model.vocabulary.SKOS;
import org.eclipse.rdf4j.rio.RDFFormat;
import org.eclipse.rdf4j.rio.Rio;
import org.eclipse.rdf4j.rio.helpers.BasicParserSettings;

public class RdfSupport {
	public static final ValueFactory VALUE_FACTORY = new CustomValueFactory();

	/**
	 * Holds the IRIs that RDF4J finds declared on the SKOS class, as strings.
	 */
	public static final Set<String> SKOS_TERMS = Vocabularies.getIRIs(SKOS.class).stream()
		.map(Value::stringValue)
		.collect(Collectors.toSet());

	public static final String EXAMPLE_NS = "http://www.example.org/";

	/**
	 * Tries the OBJECT role first, then SUBJECT, so an id present in both resolves to its object
	 * term.
	 */
	public static Optional<String> resolveIri(TermDictionary dict, long id) {
		CharSequence seq = dict.getTerm(id, TripleRole.OBJECT);
		if (seq == null) {
			seq = dict.getTerm(id, TripleRole.SUBJECT);
		}
		if (seq != null) {
			return Optional.of(seq.toString());
		}
		return Optional.empty();
	}

	/**
	 * Yields the subject, predicate and object of each OWL, RDFS and RDF triple, duplicates
	 * included.
	 */
	public static Stream<String> allVocabularyTerms() {
		return Stream.concat(Stream.concat(OwlVocabulary.OWL_TRIPLES.stream(), RdfsVocabulary.RDFS_TRIPLES.stream()), RdfVocabulary.RDF_TRIPLES.stream()).
			flatMap(t -> Stream.of(t.getSubject(), t.getPredicate(), t.getObject()));
	}

	/**
	 * Keeps only the prefix declarations of the bundled Turtle file, with URI syntax checks off;
	 * an IOException becomes a RuntimeException.
	 */
	public static Map<String, String> loadCommonPrefixes() {
		final var bmap = new HashBiMap<String, String>(1000);
		try (InputStream inputStream = ResourceUtils.openResource("common-prefixes.ttl")) {
			Rio.createParser(RDFFormat.TURTLE)
				.setRDFHandler(new NamespaceHandler(bmap))
				.set(BasicParserSettings.VERIFY_URI_SYNTAX, false)
				.parse(inputStream);
		} catch (IOException e) {
			throw new RuntimeException(e);
		}
		return bmap;
	}
}

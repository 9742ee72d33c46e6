package de.cybenix.rdf2;

import de.cybenix.core.index.triples.StringTriple;

import java.util.List;
import java.util.Set;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import org.eclipse.rdf4j.model.vocabulary.OWL;
import org.eclipse.rdf4j.model.vocabulary.RDF;
import org.eclipse.rdf4j.model.vocabulary.RDFS;

/**
 * The RDF axiomatic triples and the sets of vocabulary IRIs that are kept apart from the data.
 */
public class RdfVocabulary {

	private static StringTriple type(org.eclipse.rdf4j.model.IRI subject, org.eclipse.rdf4j.model.IRI type) {
		return StringTriple.of(subject.stringValue(), RDF.TYPE.stringValue(), type.stringValue());
	}

	/**
	 * The axiomatic triples of RDF: the RDF properties are properties and rdf:nil is a list.
	 */
	public static final List<StringTriple> RDF_TRIPLES = List.of(
		type(RDF.TYPE, RDF.PROPERTY),
		type(RDF.SUBJECT, RDF.PROPERTY),
		type(RDF.PREDICATE, RDF.PROPERTY),
		type(RDF.OBJECT, RDF.PROPERTY),
		type(RDF.FIRST, RDF.PROPERTY),
		type(RDF.REST, RDF.PROPERTY),
		type(RDF.VALUE, RDF.PROPERTY),
		type(RDF.NIL, RDF.LIST));

	/**
	 * IRIs of the rdf: and rdfs: vocabularies.
	 */
	public static final Set<String> RDF_IRIS = Stream.concat(RdfMetaTerms.RDF_META_TERMS.stream(), RdfsMetaTerms.RDFS_META_TERMS.stream())
		.collect(Collectors.toUnmodifiableSet());

	/**
	 * IRIs of the owl: vocabulary.
	 */
	public static final Set<String> OWL_IRIS = OwlMetaTerms.OWL_META_TERMS;

	/**
	 * Every rdf:, rdfs: and owl: IRI; none of them is a resource of the data.
	 */
	public static final Set<String> RDF_SET = Stream.concat(RDF_IRIS.stream(), OWL_IRIS.stream())
		.collect(Collectors.toUnmodifiableSet());

	/**
	 * Classes of the rdf: and rdfs: vocabularies whose instances are resources of the data (lists,
	 * reified statements, containers), although the classes themselves belong to RDF_SET.
	 */
	public static final Set<String> RDF_PUNNED = Stream.of(RDF.LIST, RDF.STATEMENT, RDFS.CONTAINER)
		.map(org.eclipse.rdf4j.model.IRI::stringValue)
		.collect(Collectors.toUnmodifiableSet());

	/**
	 * The subjects of the RDF, RDFS and OWL axiomatic triples.
	 */
	public static final Set<String> RDF_SUBJECT_SET = Stream.of(RDF_TRIPLES, RdfsVocabulary.RDFS_TRIPLES, OwlVocabulary.OWL_TRIPLES)
		.flatMap(List::stream)
		.map(StringTriple::getSubject)
		.collect(Collectors.toUnmodifiableSet());

	/**
	 * The schema properties; they relate classes and properties, not resources of the data.
	 */
	public static final Set<String> excludedIris = Stream.of(RDF.TYPE, RDFS.SUBCLASSOF, RDFS.SUBPROPERTYOF, RDFS.DOMAIN,
			RDFS.RANGE, OWL.EQUIVALENTCLASS, OWL.EQUIVALENTPROPERTY, OWL.INVERSEOF)
		.map(org.eclipse.rdf4j.model.IRI::stringValue)
		.collect(Collectors.toUnmodifiableSet());
}

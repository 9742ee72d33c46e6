/*
 * Builds the RDFS axiomatic triples once, at class load, from rdf4j vocabulary constants, through
 * a helper that turns each IRI into its string value. The list holds the 16 rdfs:domain statements
 * first, then 16 rdfs:range statements, then six subclass and subproperty links. RdfVocabulary
 * streams this list together with the RDF and OWL ones to collect the subjects of all axiomatic
 * triples.
 */
package de.cybenix.rdf2;

import de.cybenix.core.index.triples.StringTriple;

import java.util.List;

import org.eclipse.rdf4j.model.IRI;
import org.eclipse.rdf4j.model.vocabulary.RDF;
import org.eclipse.rdf4j.model.vocabulary.RDFS;

/**
 * The axiomatic triples of RDFS: domains and ranges of the vocabulary properties and the
 * subclass and subproperty links between vocabulary terms.
 */
public class RdfsVocabulary {

	/**
	 * Converts each IRI to its string value before building the triple, so the list holds plain
	 * strings rather than rdf4j model objects.
	 */
	private static StringTriple triple(IRI subject, IRI predicate, IRI object) {
		return StringTriple.of(subject.stringValue(), predicate.stringValue(), object.stringValue());
	}

	/**
	 * List.of makes the list unmodifiable and keeps this order. Many subjects appear twice, once
	 * with a domain and once with a range, but RdfVocabulary collects the subjects into a set, so
	 * the repeats collapse there.
	 */
	public static final List<StringTriple> RDFS_TRIPLES = List.of(
		triple(RDF.TYPE, RDFS.DOMAIN, RDFS.RESOURCE),
		triple(RDFS.DOMAIN, RDFS.DOMAIN, RDF.PROPERTY),
		triple(RDFS.RANGE, RDFS.DOMAIN, RDF.PROPERTY),
		triple(RDFS.SUBPROPERTYOF, RDFS.DOMAIN, RDF.PROPERTY),
		triple(RDFS.SUBCLASSOF, RDFS.DOMAIN, RDFS.CLASS),
		triple(RDF.SUBJECT, RDFS.DOMAIN, RDF.STATEMENT),
		triple(RDF.PREDICATE, RDFS.DOMAIN, RDF.STATEMENT),
		triple(RDF.OBJECT, RDFS.DOMAIN, RDF.STATEMENT),
		triple(RDFS.MEMBER, RDFS.DOMAIN, RDFS.RESOURCE),
		triple(RDF.FIRST, RDFS.DOMAIN, RDF.LIST),
		triple(RDF.REST, RDFS.DOMAIN, RDF.LIST),
		triple(RDFS.SEEALSO, RDFS.DOMAIN, RDFS.RESOURCE),
		triple(RDFS.ISDEFINEDBY, RDFS.DOMAIN, RDFS.RESOURCE),
		triple(RDFS.COMMENT, RDFS.DOMAIN, RDFS.RESOURCE),
		triple(RDFS.LABEL, RDFS.DOMAIN, RDFS.RESOURCE),
		triple(RDF.VALUE, RDFS.DOMAIN, RDFS.RESOURCE),
		triple(RDF.TYPE, RDFS.RANGE, RDFS.CLASS),
		triple(RDFS.DOMAIN, RDFS.RANGE, RDFS.CLASS),
		triple(RDFS.RANGE, RDFS.RANGE, RDFS.CLASS),
		triple(RDFS.SUBPROPERTYOF, RDFS.RANGE, RDF.PROPERTY),
		triple(RDFS.SUBCLASSOF, RDFS.RANGE, RDFS.CLASS),
		triple(RDF.SUBJECT, RDFS.RANGE, RDFS.RESOURCE),
		triple(RDF.PREDICATE, RDFS.RANGE, RDFS.RESOURCE),
		triple(RDF.OBJECT, RDFS.RANGE, RDFS.RESOURCE),
		triple(RDFS.MEMBER, RDFS.RANGE, RDFS.RESOURCE),
		triple(RDF.FIRST, RDFS.RANGE, RDFS.RESOURCE),
		triple(RDF.REST, RDFS.RANGE, RDF.LIST),
		triple(RDFS.SEEALSO, RDFS.RANGE, RDFS.RESOURCE),
		triple(RDFS.ISDEFINEDBY, RDFS.RANGE, RDFS.RESOURCE),
		triple(RDFS.COMMENT, RDFS.RANGE, RDFS.LITERAL),
		triple(RDFS.LABEL, RDFS.RANGE, RDFS.LITERAL),
		triple(RDF.VALUE, RDFS.RANGE, RDFS.RESOURCE),
		triple(RDF.ALT, RDFS.SUBCLASSOF, RDFS.CONTAINER),
		triple(RDF.BAG, RDFS.SUBCLASSOF, RDFS.CONTAINER),
		triple(RDF.SEQ, RDFS.SUBCLASSOF, RDFS.CONTAINER),
		triple(RDFS.CONTAINERMEMBERSHIPPROPERTY, RDFS.SUBCLASSOF, RDF.PROPERTY),
		triple(RDFS.ISDEFINEDBY, RDFS.SUBPROPERTYOF, RDFS.SEEALSO),
		triple(RDFS.DATATYPE, RDFS.SUBCLASSOF, RDFS.CLASS));
}

/*
 * Lists the VoID dataset-description terms as full IRI strings under one namespace and collects
 * them into a set for membership tests.
 */
package de.cybenix.rdf2;

import java.util.Arrays;
import java.util.Set;

import org.eclipse.collections.impl.set.mutable.UnifiedSet;

public class VoidVocabulary {
	public static final String VOID_NS = "http://rdfs.org/ns/void#";
	public static final String DATASET = VOID_NS + "Dataset";
	public static final String LINKSET = VOID_NS + "Linkset";
	public static final String DATASET_DESCRIPTION = VOID_NS + "DatasetDescription";
	public static final String SPARQL_ENDPOINT = VOID_NS + "sparqlEndpoint";
	public static final String DATA_DUMP = VOID_NS + "dataDump";
	public static final String URI_LOOKUP_ENDPOINT = VOID_NS + "uriLookupEndpoint";
	public static final String VOCABULARY = VOID_NS + "vocabulary";
	public static final String SUBSET = VOID_NS + "subset";
	public static final String TRIPLES = VOID_NS + "triples";
	public static final String CLASSES = VOID_NS + "classes";
	public static final String PROPERTIES = VOID_NS + "properties";
	public static final String ENTITIES = VOID_NS + "entities";

	/**
	 * Contains the twelve term constants but not VOID_NS; as a UnifiedSet built from a list, a
	 * repeated entry would simply be merged rather than rejected.
	 */
	public static final Set<String> VOID_TERMS = new UnifiedSet<>(Arrays.asList(
		DATASET, LINKSET, DATASET_DESCRIPTION, SPARQL_ENDPOINT, DATA_DUMP, URI_LOOKUP_ENDPOINT, VOCABULARY,
		SUBSET, TRIPLES, CLASSES, PROPERTIES, ENTITIES)
	);
}

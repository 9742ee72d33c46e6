/*
 * Lists the parts a SemSpect exploration is made of, such as the dictionary, triples, class and
 * property hierarchies, and the various indices and managers.
 */
package de.cybenix.semspect.store.exploration;

/** Specifies different components of a SemSpect exploration. */
public enum ExplorationComponent
{
	DICTIONARY, TRIPLES, DICTIONARY_AND_TRIPLES, CTC_INDICES, PV_INDICES,
	RDF_CLASS_HIERARCHY, PROPERTY_HIERARCHY, PROPERTY_MANAGER, CLASS_REPRESENTATIVE_INDEX,
	SORTED_RESOURCES_INDEX, LANGUAGE_SENSITIVE_SORTING_INDEX, RDF_CONTAINER_INDEX,
	CTC_REPRESENTATIVE_INDEX, RDF_CLASS_LABEL_MANAGER
}

package de.cybenix.rdf;

public enum ClassHierarchyMode {


    EXCLUDE_GIVEN_RDF_CLASS_AND_ITS_ANCESTORS_AND_INCLUDE_CHILD_CLASSES,

    /** All and only the members of the given RDF class are assigned to the
     respective categories.
     */
    INCLUDE_GIVEN_RDF_CLASS_AND_EXCLUDE_DESCENDANT_CLASSES



}

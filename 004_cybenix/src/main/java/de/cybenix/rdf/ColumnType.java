package de.cybenix.rdf;

/**
 * Declaration order fixes ordinal() and compareTo, and reordering changes both.
 */
public enum ColumnType {
    SUBJECT,

    // Contains ids of resource-valued properties
    PREDICATE,

    SHARED,

    // Column of resource-valued RDF properties
    IRI_OBJECT,

    // Columns of data-valued RDF properties
    STRING_LITERAL, EXTENDED_DECIMAL_LITERAL, DATE_TIME_LITERAL, DATE_LITERAL, TIME_LITERAL, BOOLEAN_LITERAL,

}

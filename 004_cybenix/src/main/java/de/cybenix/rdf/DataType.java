package de.cybenix.rdf;

/**
 * The data type of a property's objects; LiteralType maps its seven concrete types one-to-one to these.
 */
public enum DataType {

        STRING,

        EXTENDED_DECIMAL,

        DATE_TIME,

        DATE,

        TIME,

        BOOLEAN,

        IRI
}

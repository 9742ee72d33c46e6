package de.cybenix.rdf;

public enum PassMode {

    // Statements are streamed from file only once. Within this one run all
    // information gets collected (e.g. datatype properties) and triples are
    // created.
    ONE_PASS,

    // Statements are streamed from file twice. In the first run only information
    // is collected (e.g. datatype properties) and in the second run triples are created.
    TWO_PASS,


}

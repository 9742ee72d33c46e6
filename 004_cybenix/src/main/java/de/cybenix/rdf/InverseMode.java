package de.cybenix.rdf;

public enum InverseMode {

    // all non inverse properties
    NON_INVERSE_ONLY,

    INVERSE_ONLY,

     // all non-inverse properties + inverse counterparts of
     //   inverse properties.  (e.g. property p, inverse property invp ==> invp
     //   (original), p)
    NON_INVERSE_AND_INVERSE
}

package de.cybenix.rdf;

public enum PropertyDirection {
        UNKNOWN,
        /**
         * p is property that is not inverse of another property
         */
        NON_INVERSE,
        /**
         * p is the inverse of another, non-inverse property
         */
        INVERSE
}

/*
 * Selects which standard stream, System.out or System.err, a tee replaces.
 */
package de.cybenix.a.k.log;

public enum StreamTarget {

    STANDARD,
    ERROR

}

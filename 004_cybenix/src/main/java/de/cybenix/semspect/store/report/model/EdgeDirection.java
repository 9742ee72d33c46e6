/*
 * Plain two-valued direction flag, IN or OUT, with no behaviour.
 */
package de.cybenix.semspect.store.report.model;

public enum EdgeDirection {

    IN,
    OUT;
}

/*
 * Plain two-valued endpoint flag, SOURCE or TARGET, with no behaviour.
 */
package de.cybenix.semspect.store.report.model;

public enum EndpointRole {

    SOURCE,
    TARGET;
}

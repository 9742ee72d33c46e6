/*
 * Marker interface that adds nothing beyond Keyed's ordering by identifier.
 */
package de.cybenix.semspect.server.core.model;

public interface Visitable extends Keyed {}

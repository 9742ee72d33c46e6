package de.cybenix.semspect.server.core.action;

/**
 * Adds no members to QueryAction3; the dossier query builder implements it.
 */
public interface DossierQueryAction2 extends QueryAction3 {
}

/*
 * Marker type for dossier query actions; it adds nothing to QueryAction.
 */
package de.cybenix.semspect.server.core.action;

public interface DossierQueryAction extends QueryAction {
}

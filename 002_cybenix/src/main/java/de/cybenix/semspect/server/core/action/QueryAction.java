/*
 * Names the query display action for dossier requests; it adds nothing to QueryDisplayAction.
 */
package de.cybenix.semspect.server.core.action;

public interface QueryAction extends QueryDisplayAction {
}

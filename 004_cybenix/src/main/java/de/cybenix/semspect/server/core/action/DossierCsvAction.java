/*
 * Marker type for dossier CSV actions; it adds nothing to CsvAction.
 */
package de.cybenix.semspect.server.core.action;

public interface DossierCsvAction extends CsvAction {
}

/*
 * Narrows CsvAction for dossier CSV exports without adding members.
 */
package de.cybenix.semspect.server.core.action;

public interface DossierCsvAction extends CsvAction {
}

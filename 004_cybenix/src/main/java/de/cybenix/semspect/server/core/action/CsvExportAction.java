package de.cybenix.semspect.server.core.action;

/**
 * @see CsvExportActionImpl
 */
public interface CsvExportAction extends CsvAction {
}

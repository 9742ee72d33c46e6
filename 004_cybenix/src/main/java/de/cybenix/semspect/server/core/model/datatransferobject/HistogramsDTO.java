/*
 * A ListDTO specialised to HistogramDTO entries, adding no members.
 */
package de.cybenix.semspect.server.core.model.datatransferobject;

public class HistogramsDTO extends ListDTO<HistogramDTO> {

}

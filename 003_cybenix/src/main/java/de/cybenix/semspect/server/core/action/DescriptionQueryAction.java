/*
 * Turns a node into a query string through the label provider's describe method and wraps it in a
 * QueryDTO. The node and the resulting query are logged at debug level, and execute delegates to
 * the same method.
 */
package de.cybenix.semspect.server.core.action;

import de.cybenix.semspect.server.core.service.labels.LabelProvider;
import de.cybenix.semspect.server.core.model.node.Node2;
import de.cybenix.semspect.server.core.model.datatransferobject.DataTransferObject;
import de.cybenix.semspect.server.core.model.datatransferobject.QueryDTO;

import org.tinylog.Logger;

public class DescriptionQueryAction implements QueryAction3 {

	private final Node2 node;
	private final LabelProvider labelProvider;

	public DescriptionQueryAction(Node2 node, LabelProvider labelProvider) {
		this.node = node;
		this.labelProvider = labelProvider;
	}

	public QueryDTO buildDescriptionQuery() {
		Logger.debug("Mapping description to query. Description: {} .", node);

		String query = labelProvider.describe(node);

		Logger.debug("Mapped to query: {}", query);

		// Only the query text is set on the returned DTO.
		return new QueryDTO().setQuery(query);
	}

	@Override
	public DataTransferObject execute() {
		return this.buildDescriptionQuery();
	}
}

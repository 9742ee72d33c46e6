/*
 * Read-only view of a category definition whose fields may each be absent, plus a default that
 * resolves the definition to a query reference.
 */
package de.cybenix.semspect.server.core.model;

import de.cybenix.semspect.server.core.exception.ConfigurationException;
import de.cybenix.semspect.server.core.model.datatransferobject.CustomCategoryDefinitionDTO;
import de.cybenix.semspect.server.core.model.query.QueryRef;
import de.cybenix.semspect.server.core.model.relationtype.RelationType;

import java.util.Optional;

public interface CategoryDefinition {
	Optional<Category2> getId();

	Optional<Category2> getDatabaseId();

	Optional<String> getLabel();

	Optional<String> getDescription();


	Optional<RelationType> getRelationType();

	Optional<Category2> getNodeId();


	CustomCategoryDefinitionDTO getDto();


	/**
	 * Needs both a node id and a relation type. The node id is checked first, then the relation
	 * type is asked to find that node, and a missing value at any of the three steps raises
	 * ConfigurationException instead of returning empty.
	 */
	default QueryRef toCategory() {
		Category2 nodeId = getNodeId().orElseThrow( ConfigurationException::new);
		return getRelationType().orElseThrow( ConfigurationException::new )
		                        .findNode(nodeId)
		                        .orElseThrow( ConfigurationException::new )
		                        .getQueryRef();
	}
}

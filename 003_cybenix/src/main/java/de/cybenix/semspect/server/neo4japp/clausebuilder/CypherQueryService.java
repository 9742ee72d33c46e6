package de.cybenix.semspect.server.neo4japp.clausebuilder;

import de.cybenix.semspect.server.core.dossierbuilder.DossierPropertyStore;
import de.cybenix.semspect.server.core.model.graph.Node2;
import de.cybenix.semspect.server.core.storage.layered.CategoryLabeler;

/**
 * Hands out query builders that share the category labeler and the dossier property store of one
 * database. Each builder is new, so its variable names and patterns belong to one query.
 */
public class CypherQueryService {

	private final CategoryLabeler categoryLabeler;
	private final DossierPropertyStore dossierPropertyStore;

	private CypherQueryService(CategoryLabeler categoryLabeler, DossierPropertyStore dossierPropertyStore) {
		this.categoryLabeler = categoryLabeler;
		this.dossierPropertyStore = dossierPropertyStore;
	}

	public static CypherQueryService create(CategoryLabeler categoryLabeler, DossierPropertyStore dossierPropertyStore) {
		return new CypherQueryService(categoryLabeler, dossierPropertyStore);
	}

	/**
	 * A builder for the tree rooted at the given node.
	 */
	public QueryBuilder builderFor(Node2 node) {
		return new QueryBuilder(node, categoryLabeler, dossierPropertyStore);
	}
}

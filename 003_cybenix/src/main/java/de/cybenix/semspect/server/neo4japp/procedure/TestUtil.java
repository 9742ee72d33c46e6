/*
 * Test helper for the Neo4j module that overrides the core defaults with the default user's name
 * and the database id "neo4j".
 */
package de.cybenix.semspect.server.neo4japp.procedure;

import de.cybenix.semspect.server.core.context.ContextRegistry;
import de.cybenix.semspect.server.core.model.ModelFactory;
import de.cybenix.semspect.server.neo4japp.context.ContainerManagerNeo4j;

public class TestUtil extends de.cybenix.semspect.server.core.TestUtil {

	@Override
	public String getDefaultUser() {
		return ModelFactory.DEFAULT_USER.getName();
	}

	@Override
	public String getDefaultDatabaseId() {
		return "neo4j";
	}

	@Override
	public void reset() {
		// Registers a fresh container manager built with two null arguments.
		ContextRegistry.register(new ContainerManagerNeo4j(null, null));

	}

}

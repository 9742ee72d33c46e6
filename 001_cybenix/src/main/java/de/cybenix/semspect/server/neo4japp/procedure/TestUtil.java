/*
 * Neo4j settings for shared test support: the default user from ContextId, the default database
 * "neo4j", and a reset that installs a new container manager.
 */
package de.cybenix.semspect.server.neo4japp.procedure;

import de.cybenix.semspect.server.core.context.ContextHolder;
import de.cybenix.semspect.server.core.model.ContextId;
import de.cybenix.semspect.server.neo4japp.context.ContainerManagerNeo4j;

public class TestUtil extends de.cybenix.semspect.server.core.TestUtil {

    @Override
    public String getDefaultUser() {
        return ContextId.DEFAULT_USER.getId();
    }

    @Override
    public String getDefaultDatabaseId() {
        return "neo4j";
    }

    @Override
    public void reset() {
        // Built with null session and parameters, replacing whatever context was held before.
        ContextHolder.set(new ContainerManagerNeo4j(null, null));
    }

}

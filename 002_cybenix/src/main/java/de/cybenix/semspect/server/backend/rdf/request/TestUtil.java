/*
 * Test helper supplying a fixed default user and database id, and resetting through a new
 * ContainerManagerRDF built with a null store.
 */
package de.cybenix.semspect.server.backend.rdf.request;

import de.cybenix.semspect.server.backend.rdf.context.ContainerManagerRDF;

public class TestUtil extends de.cybenix.semspect.server.core.TestUtil {

    public static TestUtil create() {
        return new TestUtil();
    }

    @Override
    public String getDefaultUser() {
        return "default_user";
    }

    @Override
    public String getDefaultDatabaseId() {
        return "default";
    }

    @Override
    public void reset() {
        ContainerManagerRDF repo = new ContainerManagerRDF(null);
        repo.resetAll();
    }
}

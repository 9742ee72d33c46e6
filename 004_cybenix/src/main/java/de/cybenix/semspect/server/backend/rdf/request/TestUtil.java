/*
 * Test settings for the RDF backend. They supply fixed default user and database identifiers, and
 * reset builds an RdfDatabaseContext from null arguments only to call dispose on it.
 */
package de.cybenix.semspect.server.backend.rdf.request;

import de.cybenix.semspect.server.backend.rdf.context.RdfDatabaseContext;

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
        return "aDatastore";
    }

    @Override
    public void reset() {
        RdfDatabaseContext c = new RdfDatabaseContext(null, null, null, null);
        c.dispose();
    }
}

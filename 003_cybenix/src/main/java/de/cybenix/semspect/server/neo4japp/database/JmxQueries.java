package de.cybenix.semspect.server.neo4japp.database;

import java.util.HashMap;
import java.util.Map;

/**
 * Collects the object names of JMX queries as query parameters. Each name is bound under its own
 * parameter, so the Cypher text only holds the parameter reference.
 */
public class JmxQueries {

    private final Map<String, Object> params = new HashMap<>();

    public static JmxQueries create() {
        return new JmxQueries();
    }

    /**
     * Binds the object name under a new parameter and returns the query that refers to it.
     */
    public JmxQuery of(Object objectName) {
        String parameter = "jmxObjectName" + params.size();
        params.put(parameter, objectName);
        return new JmxQuery(parameter);
    }

    /**
     * The values of every object name bound so far, keyed by parameter name.
     */
    public Map<String, Object> params() {
        return params;
    }
}

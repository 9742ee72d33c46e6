package de.cybenix.semspect.server.neo4japp.database;

/**
 * One JMX query whose object name is bound as a query parameter (see {@link JmxQueries}).
 */
public class JmxQuery {

    private final String parameter;

    JmxQuery(String parameter) {
        this.parameter = parameter;
    }

    /**
     * The Cypher reference to the parameter that holds the object name, e.g. "$jmxObjectName0".
     */
    public String objectName() {
        return "$" + parameter;
    }
}

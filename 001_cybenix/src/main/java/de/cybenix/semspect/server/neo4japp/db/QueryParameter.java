package de.cybenix.semspect.server.neo4japp.db;

import java.util.StringJoiner;

/**
 * Wraps a parameter name within a Cypher query. The query itself
 * only uses (nameless) query parameters in the form ${parameter}.
 * i.e. for a parameter called "foo" just put $foo into the query string.
 * At execution time, an appropriated map like {@code Map.of("foo", 12)}
 * needs to be supplied.
 * This class is responsible for retrieving the correct parameter name
 * string.
 */
public class QueryParameter {
    /**
     * Stored without the dollar sign, which toCypherParameter adds.
     */
    private final String name;

    public QueryParameter(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }

    /**
     * Returns a string to use in a query string.
     * E.g. $myParameter
     * @return The parameter name including a leading dollar sign.
     */
    public String toCypherParameter() {
        // The name is inserted as is, with no escaping, so it must already be a valid Cypher
        // parameter name.
        return "$" + getName();
    }

    @Override
    public String toString() {
        return new StringJoiner(", ", QueryParameter.class.getSimpleName() + "[", "]")
                .add("parameterName='" + name + "'")
                .toString();
    }
}

/*
 * Builds the parameter map for a Cypher query. add stores a value under a generated name, put
 * stores it under a given name, and both return a QueryParameter naming the entry for use in the
 * query text.
 */
package de.cybenix.semspect.server.neo4japp.db;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.atomic.AtomicLong;

/**
 * Collects parameters used in queries.
 */
public class QueryParameters {
    private static final String DEFAULT_PREFIX = "param_";
    private final String prefix;
    /**
     * Generated names are the prefix plus a counter starting at 0. create therefore yields
     * param_0, param_1 and so on, and createUnprefixed yields 0, 1.
     */
    private final AtomicLong counter = new AtomicLong();

    private final Map<String, Object> parameters;

    public QueryParameters(String prefix, Map<String, Object> parameters) {
        this.prefix = prefix;
        this.parameters = parameters;
    }

    public static QueryParameters create() {
        return new QueryParameters(DEFAULT_PREFIX, new HashMap<>());
    }

    public static QueryParameters withPrefix(String prefix) {
        return new QueryParameters(prefix, new HashMap<>());
    }

    public static QueryParameters createUnprefixed() {
        return new QueryParameters("", new HashMap<>());
    }

    public QueryParameter add(Object value) {
        return put(nextName(), value);
    }

    /**
     * An existing name is overwritten. Generated and explicit names share one map, so
     * put("param_0", x) and the first add on a default instance write the same key, and the later
     * write wins.
     */
    public QueryParameter put(String name, Object value) {
        parameters.put(name, value);
        return new QueryParameter(name);
    }

    /**
     * Returns the live map, not a copy; with the public constructor, this is the caller's own map.
     */
    public Map<String, Object> getParameters() {
        return parameters;
    }

    private String nextName() {
        return prefix + counter.getAndIncrement();
    }
}

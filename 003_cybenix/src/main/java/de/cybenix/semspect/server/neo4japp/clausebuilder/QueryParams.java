package de.cybenix.semspect.server.neo4japp.clausebuilder;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.atomic.AtomicLong;

/**
 * Parameters of one Cypher query. A ParameterExpression whose name is bound here is rendered as
 * an inlined literal; an unbound one stays a $name placeholder, to be filled from toMap() when the
 * query runs.
 */
public class QueryParams {
    private static final String DEFAULT_PREFIX = "param_";

    private final String prefix;
    private final AtomicLong counter = new AtomicLong();
    private final Map<String, Object> parameters;

    private QueryParams(String prefix, Map<String, Object> parameters) {
        this.prefix = prefix;
        this.parameters = parameters;
    }

    /**
     * A fresh, writable parameter set; addParameter names the values param_0, param_1, ...
     */
    public static QueryParams create() {
        return new QueryParams(DEFAULT_PREFIX, new HashMap<>());
    }

    /**
     * No bound values: every parameter renders as its $name placeholder.
     */
    public static QueryParams empty() {
        return new QueryParams(DEFAULT_PREFIX, Collections.emptyMap());
    }

    /**
     * The parameters used to render a query for running it: none bound, so the values never enter
     * the query text.
     */
    public static QueryParams defaults() {
        return empty();
    }

    /**
     * The parameters used to render a query for logs and toString: none bound.
     */
    public static QueryParams forDisplay() {
        return empty();
    }

    /**
     * Binds the value under a new name and returns that name (without the dollar sign).
     */
    public String addParameter(Object value) {
        String name = prefix + counter.getAndIncrement();
        parameters.put(name, value);
        return name;
    }

    /**
     * Returns the live map, not a copy.
     */
    public Map<String, Object> getParameters() {
        return parameters;
    }

    /**
     * A copy of the bound values, as the driver takes them.
     */
    public Map<String, Object> toMap() {
        return new HashMap<>(parameters);
    }
}

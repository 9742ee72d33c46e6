package de.cybenix.semspect.server.core.request;

import de.cybenix.semspect.server.core.instance.ParameterStore;

/**
 * Factory for request builders
 */
public interface RequestBuilderFactory {

    /**
     * Creates a new request builder with the given parameters
     *
     * @param configuration the parameter configuration to use
     * @param resultFactory the mapper for the query results
     * @return the new request builder
     */
    <T> RequestBuilder<T> createBuilder(ParameterStore configuration, ResultMapper<T> resultFactory, Object... args);
}

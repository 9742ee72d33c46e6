package de.cybenix.semspect.server.core.request;

/**
 * Functional interface to map the result of a query action to a certain result
 *
 * @param <O> the type of the result
 */
public interface ResultMapper<O> {

    /**
     * Applies this function to the result of a query action.
     *
     * @param result the argument of the operation
     * @return the output object
     */
    O apply(QueryResult result);

}

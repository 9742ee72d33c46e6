package de.cybenix.semspect.server.neo4japp.cypher;

import de.cybenix.semspect.server.neo4japp.clausebuilder.QueryParams;

import java.util.List;
import java.util.stream.Collectors;

/**
 * Renders COALESCE over its argument expressions, joined by commas in list order; an empty list
 * yields "COALESCE()".
 */
public class CoalesceFunction implements Predicate2 {

    private final List<Expression2> arguments;

    public CoalesceFunction(List<Expression2> arguments) {
        this.arguments = arguments;
    }

    @Override
    public String toCypher(QueryParams params) {
        return "COALESCE(" + arguments.stream().map(arg -> arg.render2(params)).collect(Collectors.joining(", ")) + ")";
    }

    @Override
    public String toString() {
        return toCypher(QueryParams.empty());
    }
}

package de.cybenix.semspect.server.neo4japp.cypher;

import de.cybenix.semspect.server.neo4japp.clausebuilder.QueryParams;

/**
 * A value that can stand as an argument of an operator, function or aggregate. Implementers give
 * either renderOperand or render2; each defaults to the other.
 */
public interface Operand extends Expression {

    default String renderOperand(QueryParams params) {
        return render2(params);
    }

    default String render2(QueryParams params) {
        return renderOperand(params);
    }

    @Override
    default String render(QueryParams params) {
        return render2(params);
    }
}

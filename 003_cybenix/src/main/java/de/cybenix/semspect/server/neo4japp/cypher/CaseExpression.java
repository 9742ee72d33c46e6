/*
 * Renders a Cypher CASE expression from ordered condition/result pairs and an optional ELSE value,
 * passing the same query parameters to every part.
 */
package de.cybenix.semspect.server.neo4japp.cypher;

import de.cybenix.semspect.server.core.exception.CoreException;
import de.cybenix.semspect.server.neo4japp.clausebuilder.QueryParams;
import de.cybenix.utils.pair.Pair;

import java.util.List;
import java.util.stream.Collectors;

import javax.annotation.Nullable;

public class CaseExpression implements Expression2 {

    private final List<Pair<Expression2, Expression>> whens;
    private final Expression elseValue;

    public CaseExpression(List<Pair<Expression2, Expression>> whens, @Nullable Expression elseValue) {
        this.whens = whens;
        this.elseValue = elseValue;
    }

    @Override
    public String render2(QueryParams params) {
        // A CASE with no WHEN branch is not valid Cypher, so rendering fails here instead of
        // emitting a bare "CASE END".
        if (whens.isEmpty()) {
            throw new CoreException("at least one when clause must be present");
        }
        return "CASE \n" +
                whens.stream().map(when -> formatWhen(when, params)).collect(Collectors.joining("\n")) + "\n" +
                (
                        elseValue != null ? " ELSE " + elseValue.render(params) + "\n" : ""
                ) +
                "END";
    }

    /**
     * Appends to the list handed to the constructor, so that list must be mutable; branches render
     * in insertion order.
     */
    public CaseExpression addWhen(Expression2 condition, Expression result) {
        whens.add(new Pair<>(condition, result));
        return this;
    }

    /**
     * Conditions render through render2 and results through render, so condition c and result r
     * yield " WHEN c THEN r".
     */
    private String formatWhen(Pair<Expression2, Expression> when, QueryParams params) {
        return " WHEN " + when.key().render2(params) + " THEN " + when.value().render(params);
    }
}

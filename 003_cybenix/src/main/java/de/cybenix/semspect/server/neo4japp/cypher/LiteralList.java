/*
 * A list literal of value expressions rendered in square brackets with ", " separators. For
 * example, string literals a and b render as "['a', 'b']" and an empty list renders "[]". It is
 * both a list and a value, so it can be nested inside other lists.
 */
package de.cybenix.semspect.server.neo4japp.cypher;

import de.cybenix.semspect.server.neo4japp.clausebuilder.QueryParams;

import java.util.Collection;
import java.util.stream.Collectors;

public class LiteralList<T extends ValueExpression> extends ElementList<LiteralList<T>, T>
    implements ListExpression, ValueExpression {

    LiteralList(Collection collection) {
        super(collection);
    }

    @Override
    public String render2(QueryParams config) {
        return "[" + getElements().stream()
                .map(p -> p.render2(config))
                .collect(Collectors.joining(", ")) + "]";
    }

    @Override
    protected LiteralList<T> self() {
        return this;
    }
}

/*
 * Turns the object selection of a fetch strategy into an optional predicate on a node's id. An
 * empty selection gives no filter. One id gives an equality test against a literal. Several ids
 * give an IN test against a long-array literal.
 */
package de.cybenix.semspect.server.neo4japp.clausebuilder;

import de.cybenix.semspect.server.core.model.Identifier;
import de.cybenix.semspect.server.core.model.fetch.FetchStrategy;
import de.cybenix.semspect.server.neo4japp.cypher.CypherFactory;
import de.cybenix.semspect.server.neo4japp.cypher.NodePattern;
import de.cybenix.semspect.server.neo4japp.cypher.Predicate2;
import de.cybenix.semspect.server.neo4japp.cypher.ValueFormat;

import java.util.Optional;
import java.util.stream.Collectors;

class ObjectSelectionFilter {

    private final CypherFactory factory;

    ObjectSelectionFilter(CypherFactory factory) {
        this.factory = factory;
    }

    Optional<Predicate2> buildFilter(NodePattern node, FetchStrategy filter) {
        // The list is collected only to check its size; the multi-id branch streams the selection
        // a second time instead of reusing it.
        var objects = filter.getSemspectObjectSelection().stream().collect(Collectors.toList());

        if (objects.isEmpty()) {
            return Optional.empty();

        } else if (objects.size() == 1) {

            // Example: a selection holding only identifier 42 yields an equality between the
            // node's id expression and literal 42, formatted as OTHER.
            long objectId = objects.iterator().next().asLong();
            var param = factory.literalValue(objectId, ValueFormat.OTHER);
            return Optional
                    .of(factory.equalsPredicate(factory.idOf(node), param));

        } else {
            var paramList = filter.getSemspectObjectSelection().stream()
                    .map(Identifier::asLong)
                    .collect(Collectors.toList());

            // Example: ids 3 and 7 become the list [3, 7], passed as one literal in LONG_ARRAY
            // format for the IN predicate.
            var param = factory.literalValue(paramList, ValueFormat.LONG_ARRAY);
            return Optional.of(factory.in(factory.idOf(node),
                    param));
        }

    }
}

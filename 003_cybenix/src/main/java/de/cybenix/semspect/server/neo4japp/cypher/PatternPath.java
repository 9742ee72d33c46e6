/*
 * A path of relationships rendered as one pattern. A relationship that starts where the previous
 * one ended is chained onto it. Any other relationship begins a new comma-separated pattern. An
 * empty path renders an empty string.
 */
package de.cybenix.semspect.server.neo4japp.cypher;

import de.cybenix.semspect.server.neo4japp.clausebuilder.QueryParams;

import java.util.Arrays;

public class PatternPath extends ElementList<PatternPath, RelationshipPattern> implements Renderable {

    PatternPath(RelationshipPattern... relationships) {
        super(Arrays.asList(relationships));
    }

    @Override
    public String toCypher(QueryParams config) {
        // Holds the previous relationship's end node; it is null only while the first element is
        // handled.
        NodePattern last = null;

        StringBuilder sb = new StringBuilder();

        boolean first = true;
        for (final RelationshipPattern relationship : getElements()) {
            if (first) {
                sb.append(relationship.render(false, config));
                first = false;
            } else {
                // consecutive relationships sharing a node are chained, others are comma separated
                if (relationship.startNode.equals(last)) {
                    sb.append(relationship.render(true, config));
                } else {
                    sb.append(",").append(relationship.render(false, config));
                }
            }

            last = relationship.endNode;
        }

        return sb.toString();
    }

    @Override
    public String toString() {
        return toCypher(QueryParams.defaults());
    }


    @Override
    protected PatternPath self() {
        return this;
    }
}

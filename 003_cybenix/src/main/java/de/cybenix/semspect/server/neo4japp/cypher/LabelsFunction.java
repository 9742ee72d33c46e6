/*
 * Renders labels(v) by reading the node pattern's variable field as it stands.
 */
package de.cybenix.semspect.server.neo4japp.cypher;

import de.cybenix.semspect.server.neo4japp.clausebuilder.QueryParams;

public class LabelsFunction implements Expression2 {

    private final NodePattern node;

    LabelsFunction(NodePattern node) {
        this.node = node;
    }

    @Override
    public String render2(QueryParams params) {
        return "labels(" + node.variable + ")";
    }

}

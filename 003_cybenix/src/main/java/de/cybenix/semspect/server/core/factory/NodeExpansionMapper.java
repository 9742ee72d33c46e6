/*
 * Converts a node's Link into a NodeExpansionDTO for the client. It names the relation through the
 * relation graph and converts the link's property filter with a FilterDtoConverter created in the
 * constructor.
 */
package de.cybenix.semspect.server.core.factory;

import de.cybenix.semspect.server.core.model.TopRelation;
import de.cybenix.semspect.server.core.model.datatransferobject.NodeExpansionDTO;
import de.cybenix.semspect.server.core.model.node.Link;
import de.cybenix.semspect.server.core.store.graph.RelationGraph;

public class NodeExpansionMapper implements DtoConverter {
    private final FilterDtoConverter filterDtoFactory;
    private final RelationGraph relationNames;

    public NodeExpansionMapper(RelationGraph relationNames) {
        this.filterDtoFactory = new FilterDtoConverter();
        this.relationNames = relationNames;
    }

    /**
     * Label and description both come from getSuperRelations of the link's relation. The filter
     * goes through convertOrNull, and backpropagation takes the value of isOptional.
     */
    public NodeExpansionDTO toNodeExpansion(Link l) {
        TopRelation relation = l.getGraph();
        return new NodeExpansionDTO()
                .setRelation(new NodeExpansionDTO.RelationDTO()
                        .setLabel(this.relationNames.getSuperRelations(relation))
                        .setDescription(this.relationNames.getSuperRelations(relation))
                        .setDirection(l.getDirection())
                        .setId(relation.getId().asString())
                )
                .setFilter(this.filterDtoFactory.convertOrNull(l.getFilter()))
                .setBackpropagation(l.isOptional());
    }

    @Override
    public Object apply(Object o) {
        // Anything that is not a Link throws ClassCastException.
        return this.toNodeExpansion((Link) o);
    }
}

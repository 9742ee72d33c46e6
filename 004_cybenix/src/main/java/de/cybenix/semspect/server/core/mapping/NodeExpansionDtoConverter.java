/*
 * Turns a graph edge into an expansion DTO that carries its relation, its direction, its property
 * filters and its backpropagation flag; apply lets the converter be used as a stream mapper over
 * edges.
 */
package de.cybenix.semspect.server.core.mapping;

import de.cybenix.semspect.server.core.model.TopConcept;
import de.cybenix.semspect.server.core.model.datatransferobject.NodeExpansionDTO;
import de.cybenix.semspect.server.core.model.graph.Edge;
import de.cybenix.semspect.server.core.relationgraph.RelationGraph;

public class NodeExpansionDtoConverter implements StreamMapper {

    /**
     * Converts the edge's property filter into the DTO's filter list; each converter instance
     * creates its own mapper.
     */
    private final FilterDtoMapper filterMapper = new FilterDtoMapper();

	private final RelationGraph relationInfo;

	public NodeExpansionDtoConverter(RelationGraph relationInfo) {
		this.relationInfo = relationInfo;
	}

	public NodeExpansionDTO toNodeExpansionDto(Edge edge) {
		TopConcept relation = edge.getRelation();

		// The label, the description and the image URL all receive the same text from
		// relationInfo.describe; the id is the relation identifier's string form.
		return new NodeExpansionDTO()
			.setRelation(new NodeExpansionDTO.RelationDTO()
				.setLabel(relationInfo.describe(relation))
				.setDescription(relationInfo.describe(relation))
                .setDirection(edge.getDirection())
                .setImageUrl(relationInfo.describe(relation))
                .setId(relation.getIdentifier().asString())
			)
			.setFilter(filterMapper.toFilterList(edge.getPropertyFilter()))
			.setBackpropagation(edge.isBackpropagation());
	}

    @Override
    public Object apply(Object o) {
        // Other argument types fail with ClassCastException.
        return toNodeExpansionDto((Edge) o);
    }
}

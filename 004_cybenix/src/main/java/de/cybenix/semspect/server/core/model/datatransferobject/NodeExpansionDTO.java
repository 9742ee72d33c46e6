/*
 * Describes one expansion step from a node. It holds a RelationDTO (an id, a Direction, a label, a
 * description and an image URL), an optional filter list, a target NodeDTO, and a backpropagation
 * flag. Because the target NodeDTO can hold more expansions, equals, hashCode and toString go down
 * through the whole subtree under the target. They only terminate if that structure holds no cycle
 * back to this object. All setters return this for chaining.
 */
package de.cybenix.semspect.server.core.model.datatransferobject;

import de.cybenix.semspect.server.core.model.Direction;
import de.cybenix.semspect.server.core.model.datatransferobject.filter.AbstractFilterDTO;
import de.cybenix.utils.collect.annotation.ContainsIds;

import java.util.List;
import java.util.Objects;
import java.util.StringJoiner;

public class NodeExpansionDTO implements DataTransferObject {

    private RelationDTO relation;
    private List<AbstractFilterDTO> filter;
    private NodeDTO target;
    /**
     * Defaults to false until setBackpropagation is called.
     */
    private boolean backpropagation;

    public NodeExpansionDTO setFilter(List<AbstractFilterDTO> filter) {
        this.filter = filter;
        return this;
    }

    public NodeExpansionDTO setTarget(NodeDTO target) {
        this.target = target;
        return this;
    }

    public RelationDTO getRelation() {
        return relation;
    }

    public NodeExpansionDTO setRelation(RelationDTO relation) {
        this.relation = relation;
        return this;
    }

    public List<AbstractFilterDTO> getFilter() {
        return filter;
    }

    public NodeDTO getTarget() {
        return target;
    }

    public boolean isBackpropagation() {
        return backpropagation;
    }

    public NodeExpansionDTO setBackpropagation(boolean backpropagation) {
        this.backpropagation = backpropagation;
        return this;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (o == null || getClass() != o.getClass()) {
            return false;
        }

        NodeExpansionDTO dto = (NodeExpansionDTO) o;

        if (backpropagation != dto.backpropagation) {
            return false;
        }
        if (!Objects.equals(relation, dto.relation)) {
            return false;
        }
        if (!Objects.equals(filter, dto.filter)) {
            return false;
        }
        return Objects.equals(target, dto.target);
    }

    @Override
    public String toString() {
        // Printing the target also prints its expansions, so the output grows with the depth of
        // the subtree.
        return new StringJoiner(", ", NodeExpansionDTO.class.getSimpleName() + "[", "]")
                .add("relation=" + relation)
                .add("filter=" + filter)
                .add("target=" + target)
                .add("backpropagation=" + backpropagation)
                .toString();
    }

    @Override
    public int hashCode() {
        // Includes the target, so the hash covers the entire subtree below this expansion.
        return Objects.hash(relation, filter, target, backpropagation);
    }

    /**
     * Identifies a relation by id and Direction, plus display fields. Every field stays null until
     * set.
     */
    public static class RelationDTO implements DataTransferObject {

        @ContainsIds
        private String id;
        private Direction direction;
        private String label;
        private String description;
        private String imageUrl;

        public String getId() {
            return id;
        }

        public RelationDTO setId(String id) {
            this.id = id;
            return this;
        }

        public Direction getDirection() {
            return direction;
        }

        public RelationDTO setDirection(Direction direction) {
            this.direction = direction;
            return this;
        }

        public String getLabel() {
            return label;
        }

        public RelationDTO setLabel(String label) {
            this.label = label;
            return this;
        }

        public String getDescription() {
            return description;
        }

        public RelationDTO setDescription(String description) {
            this.description = description;
            return this;
        }

        public String getImageUrl() {
            return imageUrl;
        }

        public RelationDTO setImageUrl(String imageUrl) {
            this.imageUrl = imageUrl;
            return this;
        }

        @Override
        public String toString() {
            return "RelationDTO{" +
                    "id='" + id + '\'' +
                    ", direction=" + direction +
                    ", label='" + label + '\'' +
                    ", description='" + description + '\'' +
                    ", imageUrl='" + imageUrl + '\'' +
                    '}';
        }

        @Override
        public boolean equals(Object o) {
            if (o == null || getClass() != o.getClass()) {
                return false;
            }

            RelationDTO dto = (RelationDTO) o;

            if (!Objects.equals(id, dto.id)) {
                return false;
            }
            if (direction != dto.direction) {
                return false;
            }
            if (!Objects.equals(label, dto.label)) {
                return false;
            }
            if (!Objects.equals(description, dto.description)) {
                return false;
            }
            return Objects.equals(imageUrl, dto.imageUrl);
        }

        @Override
        public int hashCode() {
            // Hashes the same five fields that equals compares.
            return Objects.hash(id, direction, label, description, imageUrl);
        }
    }
}

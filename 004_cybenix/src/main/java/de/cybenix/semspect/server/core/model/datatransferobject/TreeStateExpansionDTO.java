/*
 * Describes one edge from a node to a target TreeStateNodeDTO: a relation with an id and a
 * direction, a list of filters and a backpropagation flag. TreeStateNodeDTO collects these edges
 * and follows their targets to reach child nodes.
 */
package de.cybenix.semspect.server.core.model.datatransferobject;

import de.cybenix.semspect.server.core.model.Direction;
import de.cybenix.semspect.server.core.model.datatransferobject.filter.AbstractFilterDTO;
import de.cybenix.utils.collect.annotation.Key;

import java.util.ArrayList;
import java.util.List;

/**
 * Does not override equals or hashCode, so object identity decides equality, and a node's set of
 * expansions keeps separate instances even when their contents match.
 */
public class TreeStateExpansionDTO implements DataTransferObject {

    private RelationDTO relation;
    private TreeStateNodeDTO target;
    /**
     * Starts as an empty list, and backpropagation starts as false, so a freshly built expansion
     * has no filters and does not backpropagate.
     */
    private List<AbstractFilterDTO> filter = new ArrayList<>();
    private boolean backpropagation = false;

    public TreeStateExpansionDTO() {
    }

    public TreeStateExpansionDTO setRelation(final RelationDTO relation) {
        this.relation = relation;
        return this;
    }

    public TreeStateExpansionDTO setTarget(final TreeStateNodeDTO target) {
        this.target = target;
        return this;
    }

    public TreeStateExpansionDTO setFilter(final List<AbstractFilterDTO> filter) {
        this.filter = filter;
        return this;
    }

    public TreeStateExpansionDTO setBackpropagation(final boolean backpropagation) {
        this.backpropagation = backpropagation;
        return this;
    }

    public RelationDTO getRelation() {
        return relation;
    }

    public TreeStateNodeDTO getTarget() {
        return target;
    }

    public List<AbstractFilterDTO> getFilter() {
        return filter;
    }

    public boolean isBackpropagation() {
        return backpropagation;
    }

    public static class RelationDTO implements DataTransferObject {

        @Key
        String id;

        Direction direction;

        public RelationDTO() {
        }

        public RelationDTO setId(String id) {
            this.id = id;
            return this;
        }

        public RelationDTO setDirection(Direction direction) {
            this.direction = direction;
            return this;
        }

        public String getId() {
            return id;
        }

        public Direction getDirection() {
            return direction;
        }
    }
}

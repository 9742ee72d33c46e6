/*
 * Names the edge kinds and tests an object against each by instanceof.
 */
package de.cybenix.semspect.store.query.edge;

public enum EdgeType {
    TYPE_EDGE,
    RESTRICTED_OBJECT_PROPERTY_EDGE,
    OBJECT_PROPERTY_EDGE,
    FILTER_EDGE;

    /**
     * RestrictedObjectPropertyEdge extends ObjectPropertyEdge, so OBJECT_PROPERTY_EDGE matches
     * restricted edges too, while their getType returns RESTRICTED_OBJECT_PROPERTY_EDGE.
     */
    public boolean matches(Object object) {
        return switch (this) {
            case TYPE_EDGE                   -> object instanceof TypeEdge;
            case RESTRICTED_OBJECT_PROPERTY_EDGE -> object instanceof RestrictedObjectPropertyEdge;
            case OBJECT_PROPERTY_EDGE        -> object instanceof ObjectPropertyEdge;
            case FILTER_EDGE                 -> object instanceof FilterEdge;
        };
    }
}

package de.cybenix.semspect.server.neo4japp.cypher;

import java.util.Optional;
import java.util.function.Supplier;

/**
 * Renderable elements that may carry a variable name. castTo turns a failed cast into the
 * exception the caller supplies. asRelationship uses it to narrow to RelationshipPattern.
 */
public interface VariableBearing extends Renderable {

    Optional<String> findVariable();

    default <T, E extends Throwable> T castTo(Class<T> type, Supplier<E> exceptionSupplier) throws E {
        try {
            // Class.cast throws ClassCastException when this is not an instance of the type, which
            // is then replaced by the supplied exception.
            return type.cast(this);
        } catch (ClassCastException ex) {
            throw exceptionSupplier.get();
        }
    }

    default <E extends Throwable> RelationshipPattern asRelationship(Supplier<E> exceptionSupplier) throws E {
        return castTo(RelationshipPattern.class, exceptionSupplier);
    }
}

/*
 * Combines id lookup, constraints, registry, labeling and label storage for model elements.
 */
package de.cybenix.semspect.server.core.registry;

import de.cybenix.semspect.server.core.model.Keyword;
import de.cybenix.semspect.server.core.model.Element2;

public interface ModelRepository<E extends Element2> extends IdMap<E>, ScopedConstraints<E>, Registry<E>, Labeler<E>, LabelStore<E> {

    ModelRepository<E> scoped(Keyword scope);

    /**
     * Both scope switches go through scoped, so one scoped repository serves labels and
     * constraints alike.
     */
    @Override
    default Labeler withScope(Keyword scope) {
        return scoped(scope);
    }

    @Override
    default ScopedConstraints withConstraintScope(Keyword scope) {
        return scoped(scope);
    }
}

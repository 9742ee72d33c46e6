/*
 * Attaches constraint labels to labeled elements per scope and reads them for one scope at a time;
 * withConstraintScope switches the scope that is read.
 */
package de.cybenix.semspect.server.core.registry;

import de.cybenix.semspect.server.core.component.Module;
import de.cybenix.semspect.server.core.model.Keyword;
import de.cybenix.semspect.server.core.model.Labeled;
import de.cybenix.semspect.server.core.model.label.Element2;
import de.cybenix.utils.pair.Triple;

import java.util.List;
import java.util.Set;

public interface ScopedConstraints<T extends Labeled> extends Module {

    /**
     * Example: labels {min, max} give "min, max", in the set's iteration order; no labels give an
     * empty string.
     */
    default String describeConstraints(T t) {
        return String.join(", ", this.constraintLabels(t));
    }

    Set<String> constraintLabels(T t);

    default void addConstraint(T first, Element2 second, Keyword scope, String label) {
        addConstraint(first, second, scope, Set.of(label));
    }

    void addConstraint(T first, Element2 second, Keyword scope, Set<String> labels);

    default void addConstraint(T first, Element2 second) {
        // The cast picks the Set overload, since a bare null would also match the String one.
        addConstraint(first, second, null, (Set<String>) null);
    }

    /**
     * Removes the constraints of the element in every scope.
     */
    void removeConstraints(T t);

    ScopedConstraints<T> withConstraintScope(Keyword scope);

    List<Triple<Element2, Keyword, ? extends Set<String>>> rules(T element);

}

/*
 * Visitor with one overload per label source, each returning R.
 */
package de.cybenix.semspect.server.core.model.label;

public interface ElementVisitor<R> {

    R visit(Element2 element);

    R visit(AllElements element);

    R visit(NamedQuery element);

    R visit(NoElement element);
}

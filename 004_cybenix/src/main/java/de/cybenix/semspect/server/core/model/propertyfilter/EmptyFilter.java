/*
 * Filter that is always empty, even as an instance other than PropertyFilter.EMPTY, and dispatches
 * to visitEmpty.
 */
package de.cybenix.semspect.server.core.model.propertyfilter;

public class EmptyFilter implements PropertyFilter {

    @Override
    public boolean isEmpty() {
        return true;
    }

    @Override
    public <O> O accept(PropertyFilterVisitor<O> visitor) {
        return visitor.visitEmpty(this);
    }
}

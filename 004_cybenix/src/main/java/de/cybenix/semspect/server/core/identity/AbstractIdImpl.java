package de.cybenix.semspect.server.core.identity;

import de.cybenix.semspect.server.core.model.Identifier;
import de.cybenix.semspect.server.core.model.Keyed;

/**
 * Base of the ids that are nothing but their identifier. Equality needs the same class and an
 * equal identifier; ordering follows the identifier.
 */
public abstract class AbstractIdImpl implements Keyed
{

    private final Identifier identifier;

    protected AbstractIdImpl(Identifier identifier) {
        this.identifier = identifier;
    }

    @Override
    public Identifier getIdentifier() {
        return identifier;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        AbstractIdImpl that = (AbstractIdImpl) o;
        return identifier.equals(that.identifier);
    }

    @Override
    public int hashCode() {
        return identifier.hashCode();
    }

    @Override
    public String toString() {
        return getClass().getSimpleName() + "{" +
                "id=" + identifier +
                '}';
    }
}

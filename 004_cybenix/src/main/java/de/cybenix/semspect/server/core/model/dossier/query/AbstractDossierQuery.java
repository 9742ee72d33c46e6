/*
 * Mutable base for dossier queries. Its fluent with-setters return the subclass type through
 * self(). Subclasses fix T and implement self. The DossierQuery getters read the same fields the
 * setters write, and setOffset and setLimit adjust an already built query in place. Unset object
 * fields stay null, while offset and limit start at zero.
 */
package de.cybenix.semspect.server.core.model.dossier.query;

import de.cybenix.semspect.server.core.model.Keyword;
import de.cybenix.semspect.server.core.model.Identifier;
import de.cybenix.semspect.server.core.model.dossier.DossierFilter;
import de.cybenix.semspect.server.core.model.dossier.OrderByDirection;
import de.cybenix.semspect.server.core.model.propertyfilter.PropertyFilter;
import de.cybenix.semspect.server.core.model.pattern.TreeStatePath;

import java.util.Optional;

/**
 * T is the concrete subclass, so chained calls keep the subclass's type.
 */
public abstract class AbstractDossierQuery<T extends AbstractDossierQuery<T>> implements DossierQuery {

    private Keyword keyword;
    private long offset;
    private long limit;
    private Identifier identifier;

    private OrderByDirection direction;
    private PropertyFilter propertyFilter;
    private DossierFilter dossierFilter;
    private TreeStatePath treeStatePath;

    @Override
    public TreeStatePath getTreeStatePath() {
        return treeStatePath;
    }


    public T withTreeStatePath(TreeStatePath treeStatePath) {
        this.treeStatePath = treeStatePath;
        return self();
    }

    @Override
    public Keyword getKeyword() {
        return keyword;
    }

    @Override
    public long getOffset() {
        return offset;
    }

    @Override
    public long getLimit() {
        return limit;
    }

    public T withIdentifier(Identifier identifier) {
        this.identifier = identifier;
        return self();
    }

    /**
     * The identifier is the only field wrapped in Optional; the other getters return whatever is
     * stored, including null.
     */
    @Override
    public Optional<Identifier> getIdentifier() {
        return Optional.ofNullable(identifier);
    }


    @Override
    public OrderByDirection getDirection() {
        return direction;
    }

    @Override
    public PropertyFilter getPropertyFilter() {
        return propertyFilter;
    }

    @Override
    public DossierFilter getDossierFilter() {
        return dossierFilter;
    }


    public T withKeyword(Keyword keyword) {
        this.keyword = keyword;
        return self();
    }


    public T withOffset(long offset) {
        this.offset = offset;
        return self();
    }


    public T withLimit(long limit) {
        this.limit = limit;
        return self();
    }


    public T withDirection(OrderByDirection direction) {
        this.direction = direction;
        return self();
    }


    public T withPropertyFilter(PropertyFilter propertyFilter) {
        this.propertyFilter = propertyFilter;
        return self();
    }


    /**
     * Returns this typed as the base class rather than self(), so methods declared only on the
     * subclass cannot be reached in a chain after this call. Later with-calls still return T.
     */
    public AbstractDossierQuery<T> withDossierFilter(DossierFilter dossierFilter) {
        this.dossierFilter = dossierFilter;
        return this;
    }


    /**
     * Must return this instance; returning a different object would send later fluent calls to
     * another query.
     */
    protected abstract T self();

    /**
     * Sets a new offset for the query.
     */
    @Override
    public void setOffset(long newOffset) {
        // Unlike withOffset this returns nothing, matching the void signature in DossierQuery.
        this.offset = newOffset;
    }

    /**
     * Sets a new limit for the query.
     */
    @Override
    public void setLimit(long newLimit) {
        this.limit = newLimit;
    }
}

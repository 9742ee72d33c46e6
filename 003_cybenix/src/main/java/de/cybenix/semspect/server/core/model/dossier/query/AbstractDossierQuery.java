/*
 * Mutable, fluent base for dossier queries holding the subject, type, paging window, anchor, sort
 * direction and two filters. Subclasses supply self so the with methods return the concrete query
 * type for chaining. Nothing is validated: offset and limit start at 0 and the other fields at
 * null until set. getAnchor alone wraps its value in an Optional.
 */
package de.cybenix.semspect.server.core.model.dossier.query;

import de.cybenix.semspect.server.core.model.Identifier;
import de.cybenix.semspect.server.core.model.Text;
import de.cybenix.semspect.server.core.model.dossier.DefinitionFilter;
import de.cybenix.semspect.server.core.model.dossier.OrderByDirection;
import de.cybenix.semspect.server.core.model.propertyfilter.PropertyFilter;
import de.cybenix.semspect.server.core.model.treestate.TreeNode2;

import java.util.Optional;

/**
 * Self-typed generic: T is the concrete subclass that self returns.
 */
public abstract class AbstractDossierQuery<T extends AbstractDossierQuery<T>> implements DossierQuery2 {

    private Text type;
    private long offset;
    private long limit;
    private Identifier anchor;
    private OrderByDirection orderDirection;
    private PropertyFilter propertyFilter;
    private DefinitionFilter dossierFilter;

    private TreeNode2 subject;

    @Override
    public TreeNode2 getSubject() {
        return this.subject;
    }

    public T withSubject(TreeNode2 subject) {
        this.subject = subject;
        return self();
    }

    @Override
    public Text getType() {
        return this.type;
    }

    @Override
    public long getOffset() {
        return this.offset;
    }

    @Override
    public long getLimit() {
        return this.limit;
    }

    public T withAnchor(Identifier anchor) {
        this.anchor = anchor;
        return self();
    }

    @Override
    public Optional<Identifier> getAnchor() {
        // An unset anchor yields Optional.empty.
        return Optional.ofNullable(anchor);
    }

    @Override
    public OrderByDirection getOrderDirection() {
        // Returns null when never set.
        return this.orderDirection;
    }

    @Override
    public PropertyFilter getPropertyFilter() {
        return this.propertyFilter;
    }

    @Override
    public DefinitionFilter getDossierFilter() {
        return dossierFilter;
    }

    public T withType(Text type) {
        this.type = type;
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

    public T withOrderDirection(OrderByDirection orderDirection) {
        this.orderDirection = orderDirection;
        return self();
    }

    public T withPropertyFilter(PropertyFilter propertyFilter) {
        this.propertyFilter = propertyFilter;
        return self();
    }

    /**
     * Returns this typed as the base class, so a chain continuing after it only sees methods
     * declared here.
     */
    public AbstractDossierQuery<T> withDossierFilter(DefinitionFilter dossierFilter) {
        this.dossierFilter = dossierFilter;
        return this;
    }

    /**
     * Same effect as withOffset but exposed through DossierQuery2 for callers holding only the
     * interface.
     */
    @Override
    public void setOffset(long offset) {
        this.offset = offset;
    }

    /**
     * Subclasses return this, typed as T.
     */
    protected abstract T self();
}

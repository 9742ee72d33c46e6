/*
 * Wraps another PropertyDefinition, swaps in a different DossierProperty, and passes the other
 * interface queries through to the wrapped definition. Identity, ordering, label, position, both
 * representations, hide type and the E to K key flags all come from the delegate, so only
 * getProperty gives a different answer. Equality and hashing depend on the delegate's identifier
 * alone.
 */
package de.cybenix.semspect.server.core.impl;

import de.cybenix.semspect.server.core.model.Identifiable;
import de.cybenix.semspect.server.core.model.Identifier;
import de.cybenix.semspect.server.core.model.dossier.DossierHideType;
import de.cybenix.semspect.server.core.model.dossier.DossierValueRepresentation;
import de.cybenix.semspect.server.core.model.dossier.definition.DossierProperty;
import de.cybenix.semspect.server.core.model.dossier.definition.PropertyDefinition;
import de.cybenix.semspect.server.core.model.dossier.definition.ValueRepresentation;

import java.util.Objects;

public class DossierDefinitionDecorator implements PropertyDefinition {

    /**
     * Supplies everything except the property, and is fixed once the object is constructed.
     */
    private final PropertyDefinition delegate;
    /**
     * getProperty returns this instead of the delegate's own property.
     */
    private final DossierProperty category;

    public DossierDefinitionDecorator(PropertyDefinition delegate, DossierProperty category) {
        this.delegate = delegate;
        this.category = category;
    }

    @Override
    public Identifier getId() {
        return delegate.getId();
    }

    @Override
    public int compareIdentifier(Identifiable o1) {
        // Uses the delegate's ordering, so a decorator sorts exactly where the wrapped definition
        // would sort.
        return delegate.compareIdentifier(o1);
    }

    @Override
    public DossierProperty getProperty() {
        return category;
    }

    @Override
    public DossierValueRepresentation getDisplayRepresentation() {
        return delegate.getDisplayRepresentation();
    }

    @Override
    public ValueRepresentation getValueRepresentation() {
        return delegate.getValueRepresentation();
    }

    @Override
    public DossierHideType getHideType() {
        return delegate.getHideType();
    }

    @Override
    public long getPosition() {
        return delegate.getPosition();
    }

    @Override
    public String getLabel() {
        return delegate.getLabel();
    }

    /**
     * The key flags E through K are forwarded unchanged, so they cannot differ from the delegate's
     * flags.
     */
    @Override
    public boolean isPredefinedKeyE() {
        return delegate.isPredefinedKeyE();
    }

    @Override
    public boolean isPredefinedKeyF() {
        return delegate.isPredefinedKeyF();
    }

    @Override
    public boolean isPredefinedKeyG() {
        return delegate.isPredefinedKeyG();
    }

    @Override
    public boolean isPredefinedKeyH() {
        return delegate.isPredefinedKeyH();
    }

    @Override
    public boolean isPredefinedKeyI() {
        return delegate.isPredefinedKeyI();
    }

    @Override
    public boolean isPredefinedKeyJ() {
        return delegate.isPredefinedKeyJ();
    }

    @Override
    public boolean isPredefinedKeyK() {
        return delegate.isPredefinedKeyK();
    }

    @Override
    public DossierDefinitionImpl withRule(ValueRepresentation rule) {
        // Applies the rule to the delegate and returns what the delegate returns, not this
        // decorator, so anything chained on the result no longer sees the overriding property.
        return delegate.withRule(rule);
    }

    @Override
    public boolean equals(Object o1) {
        if (this == o1) return true;
        // Requires the same class, so a decorator never equals an undecorated definition, even
        // though both report the same id.
        if (o1 == null || getClass() != o1.getClass()) return false;
        PropertyDefinition other = (PropertyDefinition) o1;
        // Two decorators with the same id are equal even when their properties differ.
        return Objects.equals(this.getId(), other.getId());
    }

    @Override
    public int hashCode() {
        return Objects.hash(getId());
    }

    @Override
    public int compareTo(Object o1) {
        return this.compareIdentifier((Identifiable)o1);
    }
}

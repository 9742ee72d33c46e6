/*
 * Holds a property definition's data in fields that are set at construction; the value rule is the
 * exception, because withRule replaces it in place. The identifier is handed to
 * AbstractIdentified.
 */
package de.cybenix.semspect.server.core.impl;

import de.cybenix.semspect.server.core.model.Identifier;
import de.cybenix.semspect.server.core.model.dossier.DossierHideType;
import de.cybenix.semspect.server.core.model.dossier.DossierValueRepresentation;
import de.cybenix.semspect.server.core.model.dossier.definition.DossierProperty;
import de.cybenix.semspect.server.core.model.dossier.definition.PropertyDefinition;
import de.cybenix.semspect.server.core.model.dossier.definition.ValueRepresentation;

public class DossierDefinitionImpl extends AbstractIdentified implements PropertyDefinition {

    /**
     * The field names differ from the getters: category backs getProperty, valueRepresentation
     * backs getDisplayRepresentation, rule backs getValueRepresentation, order backs getPosition
     * and name backs getLabel.
     */
    private final DossierProperty category;
    private final DossierValueRepresentation valueRepresentation;
    /**
     * This is the only non-final field, and withRule overwrites it, so every holder of this object
     * sees the new rule.
     */
    private ValueRepresentation rule;
    private final DossierHideType hideType;
    private final long order;
    private final String name;

    public DossierDefinitionImpl(Identifier id, DossierProperty category, DossierValueRepresentation valueRepresentation, ValueRepresentation rule, DossierHideType hideType, long order, String name) {
        super(id);
        this.category = category;
        this.valueRepresentation = valueRepresentation;
        this.rule = rule;
        this.hideType = hideType;
        this.order = order;
        this.name = name;
    }

    @Override
    public DossierProperty getProperty() {
        return category;
    }

    @Override
    public DossierValueRepresentation getDisplayRepresentation() {
        return valueRepresentation;
    }

    @Override
    public ValueRepresentation getValueRepresentation() {
        return rule;
    }

    @Override
    public DossierHideType getHideType() {
        return hideType;
    }

    @Override
    public long getPosition() {
        return order;
    }

    @Override
    public String getLabel() {
        return name;
    }

    @Override
    public DossierDefinitionImpl withRule(ValueRepresentation rule) {
        // Changes this instance and returns it instead of building a copy, so the change is shared
        // with everyone holding the object, and an earlier getValueRepresentation result is out of
        // date.
        this.rule = rule;
        return this;
    }
}

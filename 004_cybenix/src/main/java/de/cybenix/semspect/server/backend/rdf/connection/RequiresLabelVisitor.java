/*
 * Walks a property filter tree and answers whether it holds any value or definition-set filter on
 * a property other than the two label objects and the individual IRI property. Empty filters
 * answer false, and conjunctions answer true as soon as one child does. Rewritten nodes are
 * dispatched again through their own accept method. Each overridden visit method only forwards to
 * a helper, so every answer comes from needsLabelCheck. Resolving the IRI of any other property
 * can throw NoSuchElementException, which ends the whole walk.
 */
package de.cybenix.semspect.server.backend.rdf.connection;

import de.cybenix.semspect.server.backend.rdf.service.RdfExplorationUtils;
import de.cybenix.semspect.server.core.dossierbuilder.DossierPropertyStore;
import de.cybenix.semspect.server.core.model.dossier.definition.ConnectionDossierPropertyId;
import de.cybenix.semspect.server.core.model.dossier.definition.DossierProperty;
import de.cybenix.semspect.server.core.model.propertyfilter.AndFilter;
import de.cybenix.semspect.server.core.model.propertyfilter.DefinitionSetFilter;
import de.cybenix.semspect.server.core.model.propertyfilter.EmptyFilter;
import de.cybenix.semspect.server.core.model.propertyfilter.PropertyFilter;
import de.cybenix.semspect.server.core.model.propertyfilter.PropertyFilterVisitor;
import de.cybenix.semspect.server.core.model.propertyfilter.PropertyValueFilter;

/**
 * determines, if the provided node is a filter that needs a label checking.<p>
 * meaning: it detects {@link PropertyValueFilter} and {@link DefinitionSetFilter} on properties that are not:
 * <ul>
 *  <li>{@link ConnectionDossierPropertyId#RIGHT_LABEL_OBJECT} or {@link ConnectionDossierPropertyId#LEFT_LABEL_OBJECT} and
 *  <li>the individual IRI property
 * </ul>
 */
class RequiresLabelVisitor implements PropertyFilterVisitor<Boolean> {
    /**
     * Used only to resolve property IRIs in needsLabelCheck.
     */
    private final DossierPropertyStore propertyStore;

    public RequiresLabelVisitor(DossierPropertyStore propertyStore) {
        this.propertyStore = propertyStore;
    }

    public Boolean visitNode(PropertyFilter node) {
        return node.accept(this);
    }

    public Boolean visitEmpty2(EmptyFilter empty) {
        return false;
    }

    public Boolean visitComposite(AndFilter and) {
        // anyMatch stops at the first child that needs a label check; an empty conjunction yields
        // false.
        return and.stream().anyMatch(x -> x.accept(this));
    }

    public Boolean visitBinding(PropertyValueFilter binding) {
        return needsLabelCheck(binding.getDefinition().getProperty());
    }

    public Boolean visitList(DefinitionSetFilter filter) {
        var definitions = filter.getDefinitions();
        // A definition set needs the check if one of its definitions does; for example, a set
        // holding only LEFT_LABEL_OBJECT yields false.
        return definitions.stream().anyMatch(f -> needsLabelCheck(f.getProperty()));
    }

    private boolean needsLabelCheck(DossierProperty property) {
        // The label object comparisons come before the IRI is resolved, so only other properties
        // without an IRI throw NoSuchElementException.
        return !property.equals(ConnectionDossierPropertyId.LEFT_LABEL_OBJECT) &&
                !property.equals(ConnectionDossierPropertyId.RIGHT_LABEL_OBJECT) &&
                !RdfExplorationUtils.resolveIri(property, true, this.propertyStore).orElseThrow().equals("http://www.semspect.de/individualIRI");
    }

    /**
     * The overrides below bind the visitor interface to the helpers above, so changing a helper
     * changes the matching visit result.
     */
    @Override
    public Boolean visitDefinitionSet(DefinitionSetFilter filter) {
        return visitList(filter);
    }

    @Override
    public Boolean visitValue(PropertyValueFilter binding) {
        return visitBinding(binding);
    }

    @Override
    public Boolean visitConjunction(AndFilter and) {
        return visitComposite(and);
    }
    @Override
    public Boolean visitEmpty(EmptyFilter empty) {
        return visitEmpty2(empty);
    }

    @Override
    public Boolean visitRewritten(PropertyFilter node) {
        return visitNode(node);
    }
}

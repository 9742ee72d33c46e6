/*
 * Writes SPARQL filter text for value filters whose property is one of a chosen set of connection
 * dossier properties, and an empty string for every other value filter. It reuses the inherited
 * visitor, pattern and comparison logic. It overrides only how the left and right label objects
 * are placed in a triple pattern: the stored left or right value becomes the subject and the left
 * or right variable becomes the object. Any other property is handed back to the inherited
 * resolution.
 */
package de.cybenix.semspect.server.backend.rdf.connection;

import de.cybenix.semspect.server.backend.rdf.service.RdfExplorationUtils;
import de.cybenix.semspect.server.core.dossierbuilder.DossierPropertyStore;
import de.cybenix.semspect.server.core.model.dossier.definition.ConnectionDossierPropertyId;
import de.cybenix.semspect.server.core.model.dossier.definition.DossierPropertyDescriptor;
import de.cybenix.semspect.server.core.model.propertyfilter.PropertyValueFilter;

import java.util.Set;
import java.util.function.Function;

/**
 * Writes SPARQL filters only for the given connection dossier properties.
 * The left and right label objects are bound to the given left and right values.
 */
public class ConnectionFilterWriter extends SparqlFilterWriter {
    private final Set<ConnectionDossierPropertyId> connectionPropertyIds;
    /**
     * Copies of the constructor's left and right values, kept apart from the inherited leftValue
     * and rightValue fields, which are not final; they become the subject of label-object
     * patterns.
     */
    private final String initialLeftValue;
    private final String initialRightValue;

    public ConnectionFilterWriter(
            Set<ConnectionDossierPropertyId> connectionPropertyIds,
            DossierPropertyStore propertyStore,
            String leftVariable,
            String rightVariable,
            String leftValue,
            String rightValue,
            String anyPropertyVariable,
            Function<String, Boolean> isDataProperty,
            Function<String, Boolean> isFunctionalProperty,
            Function<String, Boolean> isListProperty,
            Function<String, Boolean> isContainerProperty
    ) {
        // A fixed default variable is passed because the label-object paths below never read it;
        // only inherited paths for other properties use it.
        super("?notRequired", propertyStore, leftVariable, rightVariable, leftValue, rightValue, anyPropertyVariable, isDataProperty, isFunctionalProperty, isListProperty, isContainerProperty);
        this.connectionPropertyIds = connectionPropertyIds;
        this.initialLeftValue = leftValue;
        this.initialRightValue = rightValue;
    }

    /**
     * writes the filter body for the provided {@link PropertyValueFilter} as string if {@link PropertyValueFilter#getDefinition()}'s property
     * is a {@link ConnectionDossierPropertyId} and exists within {@link ConnectionFilterWriter#connectionPropertyIds}.
     * An empty string is returned otherwise.
     */
    @Override
    public String writeBinding(PropertyValueFilter binding) {
        // Properties outside the set, or not connection ids at all, yield an empty string, which a
        // conjunction still joins with a line break. Matches are written scoped, so the result is
        // a FILTER EXISTS block or, for a no-value condition, a FILTER NOT EXISTS block.
        return binding.getDefinition().getProperty() instanceof ConnectionDossierPropertyId id && connectionPropertyIds.contains(id) ?
                writeFilter(binding.getDefinition(), binding.getCondition(), true) : "";
    }

    @Override
    protected String resolveSubjectVariable(DossierPropertyDescriptor definition, boolean subjectFilter) {
        var property = definition.getProperty();
        // The label objects ignore subjectFilter and always take the stored value; for example,
        // LEFT_LABEL_OBJECT gives initialLeftValue as the subject.
        if (property.equals(ConnectionDossierPropertyId.LEFT_LABEL_OBJECT)) {
            return this.initialLeftValue;
        } else if (property.equals(ConnectionDossierPropertyId.RIGHT_LABEL_OBJECT)) {
            return this.initialRightValue;
        } else {
            return super.resolveSubjectVariable(definition, subjectFilter);
        }
    }

    /**
     * Returns the pattern linking the left or right label object to the given subject.
     * Any other property is rejected.
     */
    @Override
    protected String resolveObjectPattern(DossierPropertyDescriptor property, String subjectVariable, boolean subjectFilter) {
        // subjectVariable is the subject variable resolved in buildPattern.
        var predicate = property.getProperty();
        String object;
        // Only the two label objects are accepted here; any other property throws
        // IllegalArgumentException, so this method must only be reached for them.
        if (predicate.equals(ConnectionDossierPropertyId.LEFT_LABEL_OBJECT)) {
            object = this.leftVariable;
        } else if (predicate.equals(ConnectionDossierPropertyId.RIGHT_LABEL_OBJECT)) {
            object = this.rightVariable;
        } else {
            throw new IllegalArgumentException("Should be left or right object label dossier property. Provided: "
                    + predicate);
        }

        // A null left or right variable sends the label object back to the inherited resolution
        // instead of building a block here.
        if (object != null) {
            // Throws NoSuchElementException when the property has no IRI. The block links the
            // subject value to the left or right variable through that IRI, and a data or
            // functional property sets the same direct-pattern flag.
            var iri = RdfExplorationUtils.resolveIri(predicate, true, this.propertyStore).orElseThrow();
            return SparqlBuilder.buildPatternBlock(
                    iri,
                    object,
                    subjectVariable,
                    this.isDataProperty.apply(iri) || this.isFunctionalProperty.apply(iri),
                    this.isListProperty.apply(iri),
                    this.isContainerProperty.apply(iri),
                    false,
                    false);
        } else {
            return super.resolveObjectPattern(property, subjectVariable, subjectFilter);
        }
    }

    @Override
    public String visitValue(PropertyValueFilter binding) {
        // Dispatches to the set-checking writeBinding above, so value filters inside conjunctions
        // are filtered the same way.
        return writeBinding(binding);
    }

}

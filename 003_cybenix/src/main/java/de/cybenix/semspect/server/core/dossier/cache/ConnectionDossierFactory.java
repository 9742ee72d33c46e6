package de.cybenix.semspect.server.core.dossier.cache;

import de.cybenix.semspect.server.core.summary.Summary;
import de.cybenix.semspect.server.core.component.Module;
import de.cybenix.semspect.server.core.messages.MessageSource;
import de.cybenix.semspect.server.core.registry.StringMapper;
import de.cybenix.semspect.server.core.model.ModelFactory;
import de.cybenix.semspect.server.core.model.Text;
import de.cybenix.semspect.server.core.model.dossier.definition.ConnectionDossierPropertyId;
import de.cybenix.semspect.server.core.model.dossier.definition.DossierProperty;
import de.cybenix.semspect.server.core.model.label.Labels;

import java.util.Optional;
import java.util.Set;
import java.util.function.Function;

/**
 * Builds a ConnectionDossierBuilder holding the given attribute ids with their column names, plus
 * the fixed object and relation columns. Each build call creates a new builder.
 */
public class ConnectionDossierFactory implements DossierSupplier {
    private final Set<String> propertyIds;
    private final MessageSource labels;
    private final StringMapper lookup;
    private final Function<String, Optional<String>> labelResolver;

    /**
     * Create a factory for the given attribute IDs
     *
     * @param propertyIds Set of attribute IDs
     * @param labelResolver Optional getter for a property's custom column name. If one exists, it will be used instead of the formatted ID
     */
    public ConnectionDossierFactory(Set<String> propertyIds, MessageSource labels, StringMapper lookup, Function<String, Optional<String>> labelResolver) {
        this.propertyIds = propertyIds;
        this.labels = labels;
        this.lookup = lookup;
        this.labelResolver = labelResolver;
    }

    /**
     * Create a factory for the attribute IDs of the given summary
     *
     * @param summary       Summary containing the attribute IDs
     * @param labelResolver Optional getter for a property's custom column name. If one exists, it will be used instead of the formatted ID
     */
    public static ConnectionDossierFactory createFromSource(Summary summary, MessageSource labels, StringMapper lookup, Function<String, Optional<String>> labelResolver) {
        return createFromSet(summary.getAttributes(), labels, lookup, labelResolver);
    }

    /**
     * Create a factory using the given set of property IDs.
     *
     * @param propertyIds   Set of IDs representing properties
     * @param labelResolver Optional getter for a property's custom column name. If one exists, it will be used instead of the formatted ID
     */
    public static ConnectionDossierFactory createFromSet(Set<String> propertyIds, MessageSource labels, StringMapper lookup, Function<String, Optional<String>> labelResolver) {
        return new ConnectionDossierFactory(propertyIds, labels, lookup, labelResolver);
    }

    /**
     * Build and return the dossier builder configured by this factory
     *
     * @return constructed dossier builder
     */
    public ConnectionDossierBuilder buildDossier() {
        // Create builder
        var cBuilder = DefaultConnectionDossierBuilder.createWithDefaults(labels, Text.EMPTY, lookup);

        // Add property translations
        this.propertyIds.forEach(id -> {
            final var visitableId = ModelFactory.visitableOf(id);
            cBuilder.getLabel(visitableId);
            // Use the custom label, if one exists
            final var alternateLabel = this.labelResolver.apply(id).orElse(cBuilder.formatKey(visitableId));
            // Save column name
            cBuilder.saveWithScope(visitableId, Labels.setLabel(), Text.EMPTY, Set.of(alternateLabel));
        });

        // Built-in object columns are registered after the attribute ids, using the same message
        // keys as ConnectionDossierColumns.
        addObjectProperty(cBuilder,
            DossierProperty.OBJECT_ID,
            "nodedetails.objectcolumn.label");

        addObjectProperty(cBuilder,
            DossierProperty.OBJECT_PREDECESSOR_COUNT,
            "nodedetails.predecessorcount.label");

        // Each relation column is a virtual id bound to a side and an underlying property. Object
        // columns read OBJECT_ID, label columns read OBJECT_LABEL and the relation column reads
        // TYPE.
        addRelationProperty(cBuilder, ConnectionDossierPropertyId.LEFT_OBJECT, ConnectionDossierPropertyId.Target.LEFT_OBJECT, DossierProperty.OBJECT_ID,
            "relationdetails.leftobjectcolumn.label");

        addRelationProperty(cBuilder, ConnectionDossierPropertyId.LEFT_OBJECT_LABEL, ConnectionDossierPropertyId.Target.LEFT_OBJECT, DossierProperty.OBJECT_LABEL,
            "relationdetails.leftobjectlabelcolumn.label");

        addRelationProperty(cBuilder, ConnectionDossierPropertyId.RIGHT_OBJECT, ConnectionDossierPropertyId.Target.RIGHT_OBJECT, DossierProperty.OBJECT_ID,
            "relationdetails.rightobjectcolumn.label");

        addRelationProperty(cBuilder, ConnectionDossierPropertyId.RIGHT_OBJECT_LABEL, ConnectionDossierPropertyId.Target.RIGHT_OBJECT, DossierProperty.OBJECT_LABEL,
            "relationdetails.rightobjectlabelcolumn.label");

        addRelationProperty(cBuilder, ConnectionDossierPropertyId.RELATION, ConnectionDossierPropertyId.Target.RELATION, DossierProperty.TYPE,
            "relationdetails.relationcolumn.label");

        return cBuilder;
    }

    /**
     * The property and target must both be set here, because PropertyIdResolver and getTarget look
     * them up later by the virtual id.
     */
    private static void addRelationProperty(ConnectionDossierBuilder builder, ConnectionDossierPropertyId virtualDossierId, ConnectionDossierPropertyId.Target target, DossierProperty property, String name) {
        // Register it
        builder.addProperty(virtualDossierId);
        // Set property
        builder.setProperty(virtualDossierId, property);
        // Set target
        builder.setTarget(virtualDossierId, target);
        // Set name
        builder.saveLabel(virtualDossierId, Labels.literal(name));
    }

    private static void addObjectProperty(ConnectionDossierBuilder builder, DossierProperty rawProperty, String propertyId) {
        // Register it
        builder.addProperty(rawProperty);
        // Set name
        builder.saveLabel(rawProperty, Labels.literal(propertyId));
    }

    @Override
    public Module build() {
        return buildDossier();
    }
}

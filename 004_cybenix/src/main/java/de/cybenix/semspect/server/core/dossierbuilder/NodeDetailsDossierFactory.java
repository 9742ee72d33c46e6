/*
 * Builds a property store that describes a set of objects and the columns shown for them in node
 * and relation detail views. Each object id becomes a dossier carrying its localized labels. When
 * an id has none, the dossier instead gets the store's own description of it. Two object
 * properties and five relation properties are then registered, each named by a message key. The
 * relation properties also record which relation side they read and which object property they
 * show. Every call to buildDossier or provide builds a new store.
 */
package de.cybenix.semspect.server.core.dossierbuilder;

import de.cybenix.semspect.server.core.component.Module;
import de.cybenix.semspect.server.core.messages.LocalizedMessages;
import de.cybenix.semspect.server.core.registry.KeyMapper;
import de.cybenix.semspect.server.core.model.Dossier;
import de.cybenix.semspect.server.core.model.Keyword;
import de.cybenix.semspect.server.core.model.ModelFactory;
import de.cybenix.semspect.server.core.model.dossier.definition.ConnectionDossierPropertyId;
import de.cybenix.semspect.server.core.model.dossier.definition.DossierProperty;
import de.cybenix.semspect.server.core.model.element.Elements;
import de.cybenix.semspect.server.core.summary.Summary;

import java.util.Map;
import java.util.Optional;
import java.util.Set;
import java.util.function.Function;

public class NodeDetailsDossierFactory implements DossierPropertyStoreFactory {

    /**
     * Ids of the objects to describe; one dossier is built per element, in the set's iteration
     * order.
     */
    private final Set<String> objectIds;
    private final LocalizedMessages messages;
    private final KeyMapper keyMapper;
    /**
     * Labels per object id keyed by language keyword; an empty map means the id has no localized
     * label.
     */
    private final Function<String, Map<Keyword, String>> localizedLabels;
    /**
     * Display label per object id, passed to the dossier; an empty result becomes null.
     */
    private final Function<String, Optional<String>> labelLookup;

    public NodeDetailsDossierFactory(
            Set<String> objectIds, LocalizedMessages messages, KeyMapper keyMapper,
            Function<String, Map<Keyword, String>> localizedLabels,
            Function<String, Optional<String>> labelLookup) {
        this.objectIds = objectIds;
        this.messages = messages;
        this.keyMapper = keyMapper;
        this.localizedLabels = localizedLabels;
        this.labelLookup = labelLookup;
    }

    public static NodeDetailsDossierFactory create(
            Summary source, LocalizedMessages messages, KeyMapper keyMapper,
            Function<String, Map<Keyword, String>> localizedLabels,
            Function<String, Optional<String>> labelLookup) {
        // Uses the summary's attribute names as the object ids.
        return create(source.getAttributes(), messages, keyMapper, localizedLabels, labelLookup);
    }

    public static NodeDetailsDossierFactory create(
            Set<String> objectIds, LocalizedMessages messages, KeyMapper keyMapper,
            Function<String, Map<Keyword, String>> localizedLabels,
            Function<String, Optional<String>> labelLookup) {
        return new NodeDetailsDossierFactory(objectIds, messages, keyMapper, localizedLabels, labelLookup);
    }

    /**
     * Each call starts from a fresh PropertyDossier whose default name is the empty keyword, so
     * separate results share no state.
     */
    public DossierPropertyStore buildDossier() {

        final PropertyDossier propertyDossier = PropertyDossier.create(messages, Keyword.EMPTY, keyMapper);

        objectIds.forEach(objectId -> {

            Dossier dossier = ModelFactory.dossierOf(objectId, labelLookup.apply(objectId).orElse(null));
            propertyDossier.register(dossier);

            Map<Keyword, String> localizedLabels = this.localizedLabels.apply(objectId);
            // With no localized labels, the dossier gets a single label under the empty keyword,
            // namely what describe returns for it. Since the dossier has no labels yet, describe
            // takes the labeler path. With labels present, each becomes its own entry under its
            // keyword, so two languages give two add calls.
            if (localizedLabels.isEmpty()) {
                String label = propertyDossier.describe(dossier);
                propertyDossier.add(dossier, Elements.all(), Keyword.EMPTY, Set.of(label));
            }
            localizedLabels.forEach((Keyword keyword, String label) ->
                    propertyDossier.add(dossier, Elements.all(), keyword, Set.of(label)));
        });

        // Plain columns are only registered and named; they get no target or value.
        addProperty(propertyDossier, DossierProperty.OBJECT_ID, "nodedetails.objectcolumn.label");
        addProperty(propertyDossier, DossierProperty.OBJECT_PREDECESSOR_COUNT, "nodedetails.predecessorcount.label");

        // LEFT_OBJECT reads the left end of a relation and shows its object id; the label variant
        // below reads the same side but shows the object's label.
        addRelationProperty(propertyDossier,
                ConnectionDossierPropertyId.LEFT_OBJECT,
                ConnectionDossierPropertyId.Target.LEFT_OBJECT,
                DossierProperty.OBJECT_ID,
                "relationdetails.leftobjectcolumn.label");

        addRelationProperty(propertyDossier,
                ConnectionDossierPropertyId.LEFT_LABEL_OBJECT,
                ConnectionDossierPropertyId.Target.LEFT_OBJECT,
                DossierProperty.OBJECT_LABEL,
                "relationdetails.leftobjectlabelcolumn.label");

        addRelationProperty(propertyDossier,
                ConnectionDossierPropertyId.RIGHT_OBJECT,
                ConnectionDossierPropertyId.Target.RIGHT_OBJECT,
                DossierProperty.OBJECT_ID,
                "relationdetails.rightobjectcolumn.label");

        addRelationProperty(propertyDossier,
                ConnectionDossierPropertyId.RIGHT_LABEL_OBJECT,
                ConnectionDossierPropertyId.Target.RIGHT_OBJECT,
                DossierProperty.OBJECT_LABEL,
                "relationdetails.rightobjectlabelcolumn.label");

        // The relation column reads the relation itself and shows its type.
        addRelationProperty(propertyDossier,
                ConnectionDossierPropertyId.RELATION,
                ConnectionDossierPropertyId.Target.RELATION,
                DossierProperty.TYPE,
                "relationdetails.relationcolumn.label");

        return propertyDossier;
    }

    /**
     * Wires one relation column: it registers the column, maps it to the object property it shows
     * and the relation side it reads, then names it by message key. setValue and setTarget only
     * fill the store's lookup maps, which getValue and getTarget read back.
     */
    private static void addRelationProperty(
            DossierPropertyStore dossier,
            ConnectionDossierPropertyId relationProperty,
            ConnectionDossierPropertyId.Target target,
            DossierProperty property,
            String name) {
        dossier.register(relationProperty);
        dossier.setValue(relationProperty, property);
        dossier.setTarget(relationProperty, target);
        dossier.add(relationProperty, Elements.named(name));
    }

    private static void addProperty(DossierPropertyStore dossier, DossierProperty property, String name) {
        dossier.register(property);
        dossier.add(property, Elements.named(name));
    }

    /**
     * Builds afresh on each call, so callers that need the same store must keep the returned
     * instance.
     */
    @Override
    public DossierPropertyStore provide() {
        return buildDossier();
    }
}

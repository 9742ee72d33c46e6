/*
 * Stores dossier properties and their labels by joining a registry, which owns the properties and
 * their identifiers, with a labeler, which owns the labels per keyword. Display names come from a
 * lazily computed cache that pairs labels across all registered properties. The cache is cleared
 * whenever labels change through add or removeLabels. Two further maps hold, for each connection
 * property, the relation side it reads and the object property it shows. All other calls pass
 * straight through to the registry or the labeler.
 */
package de.cybenix.semspect.server.core.dossierbuilder;

import de.cybenix.semspect.server.core.messages.LocalizedMessages;
import de.cybenix.semspect.server.core.registry.KeyMapper;
import de.cybenix.semspect.server.core.registry.Labeler;
import de.cybenix.semspect.server.core.registry.LabelerImpl;
import de.cybenix.semspect.server.core.registry.Registry;
import de.cybenix.semspect.server.core.registry.RegistryImpl;
import de.cybenix.semspect.server.core.error.ElementLookupException;
import de.cybenix.semspect.server.core.model.Dossier;
import de.cybenix.semspect.server.core.model.Identifier;
import de.cybenix.semspect.server.core.model.Keyword;
import de.cybenix.semspect.server.core.model.dossier.definition.ConnectionDossierPropertyId;
import de.cybenix.semspect.server.core.model.dossier.definition.DossierProperty;
import de.cybenix.semspect.server.core.model.label.Element2;
import de.cybenix.utils.collect.CollectionUtils;
import de.cybenix.utils.memo.Memoize;
import de.cybenix.utils.memo.ResettableSupplier;
import de.cybenix.utils.pair.Triple;

import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.Set;

public class PropertyDossier implements DossierPropertyStore {

    private final Registry<DossierProperty> registry;
    /**
     * Filled by setTarget and read by getTarget. An id that was never set falls to the map's own
     * missing-key handling, which is built here from ElementLookupException's constructor.
     */
    private final Map<ConnectionDossierPropertyId, ConnectionDossierPropertyId.Target> targetByProperty
            = CollectionUtils.newThrowingMapEmpty(ElementLookupException::new);
    private final Map<ConnectionDossierPropertyId, DossierProperty> objectByProperty
            = CollectionUtils.newThrowingMapEmpty(ElementLookupException::new);
    /**
     * Name per property as computed by pairLabels. It is computed on the first get and dropped by
     * reset, so it reflects registrations and labels as of its last computation.
     */
    private final ResettableSupplier<Map<DossierProperty, String>> labelCache;
    /**
     * The cache lambda closes over the constructor argument, not this field; withScope builds a
     * new instance rather than changing this one.
     */
    private Labeler<DossierProperty> labeler;

    PropertyDossier(Registry<DossierProperty> registry, Labeler<DossierProperty> labeler) {
        this.registry = registry;
        this.labeler = labeler;
        labelCache = Memoize.lazy(() -> labeler.pairLabels(getAll().stream(),
                this::labels,
                // A property whose labels collide with another's is told apart by its name.
                (e1, e2) -> nameOf(e1),
                (first, second) -> {
                    // Pair test for pairLabels: true only when one property is a connection
                    // property whose findModel yields a dossier equal to the other. For example, a
                    // connection C whose model is dossier D, paired with D, gives true. Two
                    // dossiers give false, and so do two connection properties, because one of the
                    // two locals stays null.
                    ConnectionDossierPropertyId connectionId = null;
                    Dossier dossier = null;
                    if (first instanceof ConnectionDossierPropertyId)
                        connectionId = first.asConnectionId();
                    if (first instanceof Dossier) dossier = first.asModel();
                    if (second instanceof ConnectionDossierPropertyId)
                        connectionId = second.asConnectionId();
                    if (second instanceof Dossier) dossier = second.asModel();
                    if (connectionId != null && dossier != null) {
                        Optional<Dossier> model = connectionId.findModel();
                        return model.isPresent() && model.get().equals(dossier);
                    }
                    return false;
                }));
    }

    public static PropertyDossier of(Registry<DossierProperty> registry, Labeler<DossierProperty> labeler) {
        return new PropertyDossier(registry, labeler);
    }

    /**
     * Starts with an empty registry and a new labeler, so the store holds no properties or labels;
     * defaultName goes to the labeler.
     */
    public static PropertyDossier create(LocalizedMessages messages, Keyword defaultName, KeyMapper keyMapper) {
        return of(RegistryImpl.create(), LabelerImpl.create(messages, defaultName, keyMapper));
    }

    @Override
    public DossierProperty require(Identifier identifier) {
        return this.registry.require(identifier);
    }

    @Override
    public DossierProperty remove(Identifier identifier) {
        return this.registry.remove(identifier);
    }

    @Override
    public void register(DossierProperty property) {
        // Registering does not reset the label cache. A property added after the cache was
        // computed has no entry in it, so describe falls back to the labeler for that property
        // until the next add or removeLabels.
        this.registry.register(property);
    }

    @Override
    public void put(Identifier identifier, DossierProperty dossierProperty) {
        this.registry.put(identifier, dossierProperty);
    }

    @Override
    public Set<DossierProperty> getAll() {
        return this.registry.getAll();
    }

    @Override
    public String describe(DossierProperty model) {
        // The first call computes the whole label cache. A property without labels is never
        // paired, so it skips the cache, which add may just have reset.
        if (labels(model).isEmpty()) return this.labeler.describe(model);
        // Both get calls return the same memoized map. A property missing from it, such as one
        // registered after the last reset, is described by the labeler directly.
        if (labelCache.get().containsKey(model)) return labelCache.get().get(model);
        return this.labeler.describe(model);
    }

    @Override
    public Set<String> labels(DossierProperty model) {
        return this.labeler.labels(model);
    }

    @Override
    public String nameOfId(Identifier id) {
        return this.labeler.nameOfId(id);
    }

    @Override
    public void add(DossierProperty dossier, Element2 element, Keyword keyword, Set<String> strings) {
        this.labeler.add(dossier, element, keyword, strings);
        // Reset after every label change, so the next describe recomputes names over the current
        // labels.
        labelCache.reset();
    }

    @Override
    public void removeLabels(DossierProperty dossier) {
        this.labeler.removeLabels(dossier);
        labelCache.reset();
    }

    /**
     * The scoped copy shares the registry, so registrations show in both stores. It gets its own
     * label cache and empty target and value maps, so connection settings made on this store do
     * not carry over.
     */
    public PropertyDossier withScope(Keyword keyword) {
        return new PropertyDossier(this.registry, this.labeler.withScope(keyword));
    }

    @Override
    public List<Triple<Element2, Keyword, ? extends Set<String>>> relations(DossierProperty model) {
        return this.labeler.relations(model);
    }

    @Override
    public ConnectionDossierPropertyId.Target getTarget(ConnectionDossierPropertyId connectionDossierPropertyId) {
        return this.targetByProperty.get(connectionDossierPropertyId);
    }

    @Override
    public void setTarget(ConnectionDossierPropertyId connectionDossierPropertyId, ConnectionDossierPropertyId.Target target) {
        this.targetByProperty.put(connectionDossierPropertyId, target);
    }

    @Override
    public DossierProperty getValue(ConnectionDossierPropertyId connectionDossierPropertyId) {
        return this.objectByProperty.get(connectionDossierPropertyId);
    }

    @Override
    public void setValue(ConnectionDossierPropertyId connectionDossierPropertyId, DossierProperty dossierProperty) {
        this.objectByProperty.put(connectionDossierPropertyId, dossierProperty);
    }

}

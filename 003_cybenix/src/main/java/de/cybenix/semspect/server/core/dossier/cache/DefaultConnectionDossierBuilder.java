/*
 * Implements ConnectionDossierBuilder by passing property storage to an ObjectRepository and label
 * work to a LabelFormatter. It keeps two maps of its own, linking each connection id to the
 * property it stands for and to the side it targets. getLabel reads a lazily built cache derived
 * from every stored property and its alternate labels, and falls back to the formatter when a
 * property is not in that cache.
 */
package de.cybenix.semspect.server.core.dossier.cache;

import de.cybenix.semspect.server.core.exception.DatabaseElementNotFoundException;
import de.cybenix.semspect.server.core.messages.MessageSource;
import de.cybenix.semspect.server.core.registry.DefaultLabelFormatter;
import de.cybenix.semspect.server.core.registry.LabelFormatter;
import de.cybenix.semspect.server.core.registry.MapObjectRepository;
import de.cybenix.semspect.server.core.registry.ObjectRepository;
import de.cybenix.semspect.server.core.registry.StringMapper;
import de.cybenix.semspect.server.core.model.Identifier;
import de.cybenix.semspect.server.core.model.Text;
import de.cybenix.semspect.server.core.model.dossier.definition.ConnectionDossierPropertyId;
import de.cybenix.semspect.server.core.model.dossier.definition.ConnectionDossierPropertyId.Target;
import de.cybenix.semspect.server.core.model.dossier.definition.DossierProperty;
import de.cybenix.semspect.server.core.model.label.LabelWriter;
import de.cybenix.utils.collections.CollectionUtils;
import de.cybenix.utils.memo.LazyValue;
import de.cybenix.utils.memo.Memoizers;

import java.util.Map;
import java.util.Set;

public class DefaultConnectionDossierBuilder implements ConnectionDossierBuilder {
    private final ObjectRepository<DossierProperty> store;
    private LabelFormatter<DossierProperty> textStore;

    /**
     * These maps are filled only through setTarget and setProperty. They belong to this instance
     * alone and are not passed on by withScope.
     */
    private final Map<ConnectionDossierPropertyId, Target> targets = CollectionUtils.throwingMap(DatabaseElementNotFoundException::new);
    private final Map<ConnectionDossierPropertyId, DossierProperty> properties = CollectionUtils.throwingMap(DatabaseElementNotFoundException::new);
    /**
     * Read only in getLabel. Its contents come from the properties returned by getAll() at the
     * moment the value is computed.
     */
    private final LazyValue<Map<DossierProperty, String>> labelCache;


    DefaultConnectionDossierBuilder(ObjectRepository<DossierProperty> store, LabelFormatter<DossierProperty> textStore) {
        this.store = store;
        this.textStore = textStore;
        // The formatter's overlaps receives a stream of all properties and the alternate-label
        // function. Its third argument returns the first property's alternate labels and ignores
        // the second.
        this.labelCache = Memoizers.memoize(() -> this.textStore.overlaps(
            getAll().stream(),
            this::getAlternateLabels,
            (DossierProperty first, DossierProperty second) -> getAlternateLabels(first)
        ));
    }

    public static DefaultConnectionDossierBuilder create(ObjectRepository<DossierProperty> store, LabelFormatter<DossierProperty> textStore) {
        return new DefaultConnectionDossierBuilder(store, textStore);
    }

    /**
     * Create a builder with an empty map repository and a label formatter using the given language source
     *
     * @param labels Source of translations
     * @return Builder deriving its labels from the source
     */
    public static DefaultConnectionDossierBuilder createWithDefaults(MessageSource labels, Text text, StringMapper lookup) {
        // The repository starts empty, so properties must be added, as ConnectionDossierFactory
        // does, before the label cache is first read.
        return create(MapObjectRepository.create(), DefaultLabelFormatter.createFromSource(labels, text, lookup));
    }

    @Override
    public DossierProperty getPropertyOf(Identifier id) {
        return this.store.getPropertyOf(id);
    }

    @Override
    public DossierProperty findPropertyOf(Identifier id) {
        return this.store.findPropertyOf(id);
    }

    @Override
    public void addProperty(DossierProperty rawProperty) {
        store.addProperty(rawProperty);
    }

    @Override
    public void put(Identifier id, DossierProperty obj) {
        this.store.put(id, obj);
    }

    @Override
    public Set<DossierProperty> getAll() {
        return store.getAll();
    }

    @Override
    public String getLabel(DossierProperty t) {
        // A cached label takes precedence over the formatter's own label for the same property.
        if (this.labelCache.get().containsKey(t)) {
            return this.labelCache.get().get(t);
        }
        return textStore.getLabel(t);
    }

    @Override
    public Set<String> getAlternateLabels(DossierProperty alias) {
        return textStore.getAlternateLabels(alias);
    }

    // ONLY DELEGATES

    @Override
    public String formatKey(Identifier id) {
        return textStore.formatKey(id);
    }

    @Override
    public <DT> void saveWithScope(DossierProperty localScope, LabelWriter<DT> message, Text foreignScope, DT object) {
        this.textStore.saveWithScope(localScope, message, foreignScope, object);
    }

    @Override
    public DefaultConnectionDossierBuilder withScope(Text scope) {
        // The new builder shares the property store but gets fresh, empty target and property maps
        // and its own label cache. Only the formatter carries the new scope.
        return new DefaultConnectionDossierBuilder(this.store, this.textStore.withScope(scope));
    }

    @Override
    public Target getTarget(ConnectionDossierPropertyId conId) {
        // An id that was never passed to setTarget is looked up in the throwing map as is; nothing
        // here supplies a default.
        return this.targets.get(conId);
    }

    @Override
    public void setTarget(ConnectionDossierPropertyId conId, Target target) {
        this.targets.put(conId, target);
    }

    @Override
    public DossierProperty getProperty(ConnectionDossierPropertyId conId) {
        // PropertyIdResolver relies on this lookup, so setProperty must run for a connection id
        // before that id is resolved.
        return this.properties.get(conId);
    }

    @Override
    public void setProperty(ConnectionDossierPropertyId conId, DossierProperty property) {
        this.properties.put(conId, property);
    }
}

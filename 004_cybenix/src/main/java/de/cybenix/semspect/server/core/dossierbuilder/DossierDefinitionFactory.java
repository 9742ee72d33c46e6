/*
 * Puts two definition stores behind one DefinitionStore. Callers that hold the wrapper can still
 * reach the base store through getBaseStore, while every call of the interface goes to the scoped
 * store. The wrapper keeps no state of its own beyond the two references, so a write made through
 * it shows to anyone else holding the same scopedStore object. deriveStore keeps the pair shape,
 * so a chain of derivations rescopes the scoped side each time and keeps the base store given at
 * the start.
 */
package de.cybenix.semspect.server.core.dossierbuilder;

import de.cybenix.semspect.server.core.model.Concept;
import de.cybenix.semspect.server.core.model.Identifier;
import de.cybenix.semspect.server.core.model.Keyword;
import de.cybenix.semspect.server.core.model.dossier.definition.DossierPropertyDescriptor;
import de.cybenix.semspect.server.core.model.dossier.definition.DossierValueMarker;
import de.cybenix.semspect.server.core.model.dossier.definition.ObjectDefinitionHolder;
import de.cybenix.semspect.server.core.model.label.Element2;

import java.util.List;
import java.util.Optional;
import java.util.Set;

/**
 * A DefinitionStore that forwards every operation, reads and writes alike, to scopedStore.
 * baseStore is only held, returned by getBaseStore and carried into derived stores.
 */
public class DossierDefinitionFactory implements DefinitionStore {
    /**
     * Set once and never passed any call, so whatever state it holds is the state it had when the
     * wrapper was built.
     */
    private final DefinitionStore baseStore;
    /**
     * Target of every forwarded call; its scope decides which labels, constraints and definitions
     * the wrapper shows.
     */
    private final DefinitionStore scopedStore;

    /**
     * Neither argument is checked, so a null scopedStore fails with NullPointerException only on
     * the first forwarded call, not here.
     */
    DossierDefinitionFactory(DefinitionStore baseStore, DefinitionStore scopedStore) {
        this.baseStore = baseStore;
        this.scopedStore = scopedStore;
    }

    /**
     * Same as the constructor; no argument is checked here.
     */
    public static DossierDefinitionFactory create(DefinitionStore baseStore, DefinitionStore scopedStore) {
        return new DossierDefinitionFactory(baseStore, scopedStore);
    }

    /**
     * Returns the very instance given at creation, or the one carried over unchanged by
     * deriveStore.
     */
    public DefinitionStore getBaseStore() {
        return baseStore;
    }

    /**
     * Property lists, first and last definitions, and their setters all go to scopedStore.
     */
    @Override
    public List<DossierValueMarker> listProperties(ObjectDefinitionHolder entity) {
        return scopedStore.listProperties(entity);
    }

    @Override
    public DossierPropertyDescriptor getFirstDefinition(ObjectDefinitionHolder entity) {
        return scopedStore.getFirstDefinition(entity);
    }

    @Override
    public DossierPropertyDescriptor getLastDefinition(ObjectDefinitionHolder entity) {
        return scopedStore.getLastDefinition(entity);
    }

    @Override
    public void addDefinition(ObjectDefinitionHolder entity, DossierPropertyDescriptor definition) {
        // The entity and definition are passed on unchanged; the wrapper neither merges nor
        // reorders them, so which slot the definition fills is up to scopedStore.
        scopedStore.addDefinition(entity, definition);
    }

    @Override
    public void insertDefinition(ObjectDefinitionHolder entity, DossierPropertyDescriptor definition) {
        scopedStore.insertDefinition(entity, definition);
    }

    @Override
    public void setProperties(ObjectDefinitionHolder entity, List<DossierValueMarker> properties) {
        scopedStore.setProperties(entity, properties);
    }

    @Override
    public List<DossierPropertyDescriptor> getDefinitions(DossierValueMarker propertyValue) {
        return scopedStore.getDefinitions(propertyValue);
    }

    @Override
    public Optional<String> findValueLabel(DossierValueMarker propertyValue) {
        // Only scopedStore is asked; baseStore is not used as a fallback, so a label held only in
        // baseStore is not found through this wrapper.
        return scopedStore.findValueLabel(propertyValue);
    }

    @Override
    public void addValueLabel(DossierValueMarker propertyValue, Element2 source, Keyword keyword, Set<String> value) {
        scopedStore.addValueLabel(propertyValue, source, keyword, value);
    }

    @Override
    public void setDefinitions(DossierValueMarker propertyValue, List<DossierPropertyDescriptor> definitions) {
        scopedStore.setDefinitions(propertyValue, definitions);
    }

    /**
     * For example, wrapper.deriveStore(a).deriveStore(b) yields a wrapper over
     * scopedStore.deriveStore(a).deriveStore(b) with the original baseStore.
     */
    @Override
    public DefinitionStore deriveStore(Keyword keyword) {
        // Only scopedStore is rescoped to keyword. The same baseStore instance goes into the new
        // wrapper unchanged.
        return create(baseStore, scopedStore.deriveStore(keyword));
    }

    /**
     * The set comes from scopedStore alone; entities known only to baseStore are not in it.
     */
    @Override
    public Set<Concept> entities() {
        return scopedStore.entities();
    }

    @Override
    public ObjectDefinitionHolder getDefinition(Concept entity) {
        return scopedStore.getDefinition(entity);
    }

    /**
     * Writes land in scopedStore only; baseStore is never changed through this class.
     */
    @Override
    public void putDefinition(Concept entity, ObjectDefinitionHolder definition) {
        scopedStore.putDefinition(entity, definition);
    }

    /**
     * A column created by this call is created inside scopedStore and registered there, not in
     * baseStore.
     */
    @Override
    public DossierPropertyDescriptor getOrCreateColumn(Identifier propertyId) {
        return scopedStore.getOrCreateColumn(propertyId);
    }

    @Override
    public DossierPropertyDescriptor getColumn(String propertyName) {
        return scopedStore.getColumn(propertyName);
    }

    @Override
    public void registerColumn(DossierPropertyDescriptor column) {
        scopedStore.registerColumn(column);
    }

    @Override
    public void bindColumn(Identifier id, DossierPropertyDescriptor property) {
        scopedStore.bindColumn(id, property);
    }

    @Override
    public Set<DossierPropertyDescriptor> columns() {
        return scopedStore.columns();
    }

    @Override
    public Optional<String> findLabel(DossierPropertyDescriptor property) {
        return scopedStore.findLabel(property);
    }

    @Override
    public void add(DossierPropertyDescriptor column, Element2 value, Keyword model, Set<String> texts) {
        scopedStore.add(column, value, model, texts);
    }

    @Override
    public Optional<String> findDescription(DossierPropertyDescriptor column) {
        return scopedStore.findDescription(column);
    }

    /**
     * Forwarded to the addValues of scopedStore, not to add, even though both take the same
     * arguments; the two calls stay distinct on the target.
     */
    @Override
    public void addValues(DossierPropertyDescriptor column, Element2 value, Keyword model, Set<String> texts) {
        scopedStore.addValues(column, value, model, texts);
    }
}

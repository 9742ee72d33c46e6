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
 * A DefinitionStore that forwards every operation, reads and writes alike, to fallback. primary is
 * only held, returned by getDelegate and carried into derived stores.
 */
public class DossierDefinitionFactory implements DefinitionStore {
    private final DefinitionStore primary;
    private final DefinitionStore fallback;

    DossierDefinitionFactory(DefinitionStore primary, DefinitionStore fallback) {
        this.primary = primary;
        this.fallback = fallback;
    }

    /**
     * Same as the constructor; no argument is checked here.
     */
    public static DossierDefinitionFactory create(DefinitionStore primary, DefinitionStore fallback) {
        return new DossierDefinitionFactory(primary, fallback);
    }

    public DefinitionStore getDelegate() {
        return primary;
    }

    /**
     * Property lists, first and last definitions, and their setters all go to fallback.
     */
    @Override
    public List<DossierValueMarker> listProperties(ObjectDefinitionHolder entity) {
        return fallback.listProperties(entity);
    }

    @Override
    public DossierPropertyDescriptor getFirstDefinition(ObjectDefinitionHolder entity) {
        return fallback.getFirstDefinition(entity);
    }

    @Override
    public DossierPropertyDescriptor getLastDefinition(ObjectDefinitionHolder entity) {
        return fallback.getLastDefinition(entity);
    }

    @Override
    public void addDefinition(ObjectDefinitionHolder entity, DossierPropertyDescriptor definition) {
        fallback.addDefinition(entity, definition);
    }

    @Override
    public void insertDefinition(ObjectDefinitionHolder entity, DossierPropertyDescriptor definition) {
        fallback.insertDefinition(entity, definition);
    }

    @Override
    public void setProperties(ObjectDefinitionHolder entity, List<DossierValueMarker> properties) {
        fallback.setProperties(entity, properties);
    }

    @Override
    public List<DossierPropertyDescriptor> getDefinitions(DossierValueMarker propertyValue) {
        return fallback.getDefinitions(propertyValue);
    }

    @Override
    public Optional<String> findValueLabel(DossierValueMarker propertyValue) {
        return fallback.findValueLabel(propertyValue);
    }

    @Override
    public void addValueLabel(DossierValueMarker propertyValue, Element2 source, Keyword keyword, Set<String> value) {
        fallback.addValueLabel(propertyValue, source, keyword, value);
    }

    @Override
    public void setDefinitions(DossierValueMarker propertyValue, List<DossierPropertyDescriptor> definitions) {
        fallback.setDefinitions(propertyValue, definitions);
    }

    @Override
    public DefinitionStore deriveStore(Keyword keyword) {
        // Only fallback is rescoped to keyword. The same primary instance goes into the new wrapper
        // unchanged.
        return create(primary, fallback.deriveStore(keyword));
    }

    @Override
    public Set<Concept> entities() {
        return fallback.entities();
    }

    @Override
    public ObjectDefinitionHolder getDefinition(Concept entity) {
        return fallback.getDefinition(entity);
    }

    /**
     * Writes land in fallback only; primary is never changed through this class.
     */
    @Override
    public void putDefinition(Concept entity, ObjectDefinitionHolder definition) {
        fallback.putDefinition(entity, definition);
    }

    @Override
    public DossierPropertyDescriptor getOrCreateColumn(Identifier propertyId) {
        return fallback.getOrCreateColumn(propertyId);
    }

    @Override
    public DossierPropertyDescriptor getColumn(String propertyName) {
        return fallback.getColumn(propertyName);
    }

    @Override
    public void registerColumn(DossierPropertyDescriptor column) {
        fallback.registerColumn(column);
    }

    @Override
    public void bindColumn(Identifier id, DossierPropertyDescriptor property) {
        fallback.bindColumn(id, property);
    }

    @Override
    public Set<DossierPropertyDescriptor> columns() {
        return fallback.columns();
    }

    @Override
    public Optional<String> findLabel(DossierPropertyDescriptor property) {
        return fallback.findLabel(property);
    }

    @Override
    public void add(DossierPropertyDescriptor column, Element2 value, Keyword model, Set<String> texts) {
        fallback.add(column, value, model, texts);
    }

    @Override
    public Optional<String> findDescription(DossierPropertyDescriptor column) {
        return fallback.findDescription(column);
    }

    @Override
    public void addValues(DossierPropertyDescriptor column, Element2 value, Keyword model, Set<String> texts) {
        fallback.addValues(column, value, model, texts);
    }
}

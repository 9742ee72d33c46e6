/*
 * Wraps two Store instances and forwards each overridden Store method, reads and writes alike, to
 * the fallback store. The primary store is only held: getDelegate returns it, and it is carried
 * unchanged into copies. The wrapper therefore behaves like its fallback, except that copyFor
 * re-scopes only the fallback and pairs the result with the same primary. Instances come from of
 * or the package-private constructor.
 */
package de.cybenix.semspect.server.core.dossier.cache;

import de.cybenix.semspect.server.core.model.Category2;
import de.cybenix.semspect.server.core.model.Identifier;
import de.cybenix.semspect.server.core.model.Text;
import de.cybenix.semspect.server.core.model.dossier.definition.CategoryDefinition;
import de.cybenix.semspect.server.core.model.dossier.definition.DefinitionKey;
import de.cybenix.semspect.server.core.model.dossier.definition.PropertyDefinition;
import de.cybenix.semspect.server.core.model.label.Label;

import java.util.List;
import java.util.Optional;
import java.util.Set;

public class DelegatingCache implements Store {
    /**
     * Returned by getDelegate and passed as-is to every copy made by copyFor.
     */
    private final Store primary;
    /**
     * Target of all reads and writes through this wrapper, so state set via the wrapper lands in
     * this store and is visible to any code holding it directly.
     */
    private final Store fallback;

    DelegatingCache(Store primary, Store fallback) {
        this.primary = primary;
        this.fallback = fallback;
    }
    /**
     * Takes both stores as given with no null checks; a null fallback fails with
     * NullPointerException on the first forwarded call.
     */
    public static DelegatingCache of(Store primary, Store fallback) {
        return new DelegatingCache(primary, fallback);
    }

    @Override
    public List<DefinitionKey> getPropertyList(CategoryDefinition category) {
        return fallback.getPropertyList(category);
    }

    @Override
    public PropertyDefinition getPrimary(CategoryDefinition category) {
        return fallback.getPrimary(category);
    }

    @Override
    public PropertyDefinition getSecondary(CategoryDefinition category) {
        return fallback.getSecondary(category);
    }

    /**
     * Writes go to the fallback as well, so a later getPrimary on this wrapper reads back the same
     * value from the same store.
     */
    @Override
    public void setPrimary(CategoryDefinition category, PropertyDefinition property) {
        fallback.setPrimary(category, property);
    }

    @Override
    public void setSecondary(CategoryDefinition category, PropertyDefinition property) {
        fallback.setSecondary(category, property);
    }

    @Override
    public void setPropertyList(CategoryDefinition category, List<DefinitionKey> properties) {
        fallback.setPropertyList(category, properties);
    }

    @Override
    public List<PropertyDefinition> getDefinitionsFor(DefinitionKey property) {
        return fallback.getDefinitionsFor(property);
    }

    @Override
    public Optional<String> getPropertyLabel(DefinitionKey property) {
        return fallback.getPropertyLabel(property);
    }

    @Override
    public <DT> void writeProperty(DefinitionKey property, Label<DT> label, Text text, DT value) {
        fallback.writeProperty(property, label, text, value);
    }

    @Override
    public void setDefinitionsFor(DefinitionKey property, List<PropertyDefinition> properties) {
        fallback.setDefinitionsFor(property, properties);
    }

    @Override
    public Store copyFor(Text text) {
        // Only the fallback is re-scoped to text; the new wrapper keeps the very same primary
        // instance, so all copies of one wrapper share it.
        return of(primary, fallback.copyFor(text));
    }

    @Override
    public Set<Category2> getKeys() {
        return fallback.getKeys();
    }

    @Override
    public CategoryDefinition getValue(Category2 category) {
        return fallback.getValue(category);
    }

    @Override
    public void put(Category2 category, CategoryDefinition concept) {
        fallback.put(category, concept);
    }

    @Override
    public PropertyDefinition getByUrl(Identifier identifier) {
        return fallback.getByUrl(identifier);
    }

    @Override
    public PropertyDefinition getByName(String label) {
        return fallback.getByName(label);
    }

    @Override
    public void removeDefinition(PropertyDefinition property) {
        fallback.removeDefinition(property);
    }

    @Override
    public void setByUrl(Identifier url, PropertyDefinition property) {
        fallback.setByUrl(url, property);
    }

    @Override
    public Set<PropertyDefinition> getDefinitions() {
        return fallback.getDefinitions();
    }

    @Override
    public Optional<String> findDefinitionName(PropertyDefinition property) {
        return fallback.findDefinitionName(property);
    }

    @Override
    public <DT> void writeDefinitionValue(PropertyDefinition property, Label<DT> label, Text text, DT value) {
        fallback.writeDefinitionValue(property, label, text, value);
    }

    @Override
    public Optional<String> findDefinitionDescription(PropertyDefinition property) {
        return fallback.findDefinitionDescription(property);
    }

    @Override
    public <DT> void writeDefinitionSlot(PropertyDefinition property, Label<DT> label, Text text, DT value) {
        fallback.writeDefinitionSlot(property, label, text, value);
    }

    /**
     * Returns the primary store, not the fallback that actually serves the calls.
     */
    public Store getDelegate() {
        return primary;
    }
    @Override
    public DefinitionStore copyForBase(Text text) {
        return copyFor(text);
    }
}

/*
 * Maps category keys to per-category settings: a label reference, a description reference and a
 * hidden flag. Readers use the getter-based getProperty, which returns an empty Optional for
 * unknown categories. Setters use the other getProperty overload, which creates a CategoryConfig
 * on first write, so setting any value registers the category. removeLabelAndDescriptionProperties
 * strips labels and descriptions and drops each entry that is then left unhidden.
 */
package de.cybenix.semspect.server.core.model.datatransferobject;

import de.cybenix.semspect.server.core.model.Identifier;
import de.cybenix.semspect.server.core.model.ModelFactory;
import de.cybenix.utils.common.annotation.IdReference;

import java.util.Collection;
import java.util.HashMap;
import java.util.Optional;
import java.util.function.Function;

public class CategoryConfigDTO extends HashMap<String, CategoryConfigDTO.CategoryConfig> implements DataTransferObject {

    public boolean containsIsHiddenInfo() {
        // True if at least one category is hidden; false on an empty map.
        return this.values().stream().anyMatch(CategoryConfig::isHidden);
    }

    public boolean containsLabelInfo() {
        return this.values().stream().anyMatch(e -> e.getLabel() != null);
    }

    public boolean containsDescriptionInfo() {
        return this.values().stream().anyMatch(e -> e.getDescription() != null);
    }
    /**
     * Returns the live key set, so removing a key from it also removes that category's settings.
     */
    public Collection<String> getCategories() {
        return this.keySet();
    }

    /**
     * Empty when the category is unknown or has no label; otherwise the stored string is converted
     * with ModelFactory.identifierOf.
     */
    public Optional<Identifier> getLabelDossierFieldId(String category) {
        return getProperty(category, CategoryConfig::getLabel).map(ModelFactory::identifierOf);
    }

    public Optional<Identifier> getDescriptionDossierFieldId(String category) {
        return getProperty(category, CategoryConfig::getDescription).map(ModelFactory::identifierOf);
    }

    /**
     * For a known category the result is never empty, because hidden is a primitive: a category
     * that only has a label reports Optional.of(false).
     */
    public Optional<Boolean> getIsHidden(String category) {
        return getProperty(category, CategoryConfig::isHidden);
    }

    public CategoryConfigDTO setLabel(String category, String label) {
        this.getProperty(category).setLabel(label);
        return this;
    }

    public CategoryConfigDTO setHidden(String category, boolean hidden) {
        this.getProperty(category).setHidden(hidden);
        return this;
    }

    public CategoryConfigDTO setDescription(String category, String description) {
        this.getProperty(category).setDescription(description);
        return this;
    }

    private <T> Optional<T> getProperty(String key, Function<CategoryConfig, T> getter) {
        if (containsKey(key)) {
            // ofNullable is needed because label and description may be null even when the
            // category exists.
            return Optional.ofNullable(getter.apply(get(key)));
        } else {
            return Optional.empty();
        }
    }

    private CategoryConfig getProperty(String key) {
        // Creates and stores an empty config for a new key, so the setters never receive null.
        return this.computeIfAbsent(key, (unused) -> new CategoryConfig());
    }

    public void removeLabelAndDescriptionProperties() {
        this.values().forEach(e -> e.setLabel(null).setDescription(null));
        // Walking the entries with an explicit iterator allows removal during the loop; removing
        // through the map itself would throw ConcurrentModificationException.
        var it = this.entrySet().iterator();
        while (it.hasNext()) {
            var e = it.next();
            e.getValue().setLabel(null).setDescription(null);
            if (!e.getValue().isHidden()) {
                // no properties left, remove entry altogether
                it.remove();
            }
        }
    }

    /**
     * Per-category settings. label and description hold id references, and hidden defaults to
     * false. Each setter returns this for chaining.
     */
    public static class CategoryConfig implements DataTransferObject {
        private @IdReference String label;

        private @IdReference String description;

        private boolean hidden;

        public CategoryConfig setLabel(String label) {
            this.label = label;
            return this;
        }

        public CategoryConfig setDescription(String description) {
            this.description = description;
            return this;
        }

        public String getLabel() {
            return label;
        }

        public String getDescription() {
            return description;
        }

        public boolean isHidden() {
            return hidden;
        }

        public CategoryConfig setHidden(boolean hidden) {
            this.hidden = hidden;
            return this;
        }
    }
}

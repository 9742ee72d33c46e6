/*
 * Holds per-category display settings in a map keyed by category name, where each CategoryConfig
 * carries a hidden flag, a label and a description. The Optional-returning getters never add
 * entries. The fluent setters create a blank CategoryConfig on first use, so setting any value for
 * an unknown category registers that category. Label and description strings are read back as
 * Identifier values. removeLabelAndDescriptionProperties prunes the map down to the hidden
 * categories.
 */
package de.cybenix.semspect.server.core.model.datatransferobject;

import de.cybenix.semspect.server.core.model.Identifier;
import de.cybenix.semspect.server.core.model.ModelFactory;

import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Optional;
import java.util.function.Function;

public class CategoryConfigDTO extends HashMap<String,CategoryConfig>
                                                            implements DataTransferObject {
    /**
     * False on an empty map; true as soon as one category is marked hidden.
     */
    public boolean containsIsHiddenInfo() {
        return this.values()
                   .stream()
                   .anyMatch(CategoryConfig::isHidden);
    }

    public boolean containsLabelInfo() {
        return this.values().stream()
                                    .anyMatch(v -> v.getLabel() != null);
    }

    public boolean containsDescriptionInfo() {
        return this.values().stream()
                            .anyMatch(v -> v.getDescription() != null);
    }

    /**
     * Returns the map's live key view, so removing a key from it also removes that category's
     * config.
     */
    public Collection<String> getCategories() {
        return this.keySet();
    }

    /**
     * Empty when the category has no entry or its label is null; otherwise the label string
     * converted by ModelFactory.identifierOf.
     */
    public Optional<Identifier> getLabelDossierFieldId(String category) {
        return getProperty(category, CategoryConfig::getLabel).map(ModelFactory::identifierOf);
    }

    public Optional<Identifier> getDescriptionDossierFieldId(String category) {
        return getProperty(category, CategoryConfig::getDescription).map(ModelFactory::identifierOf);
    }

    public Optional<Boolean> getIsHidden(String category) {
        return getProperty(category, CategoryConfig::isHidden);
    }

    public CategoryConfigDTO setLabel(String category, String label) {
        getProperty(category).setLabel(label);
        return this;
    }

    public CategoryConfigDTO setHidden(String category, boolean hidden) {
        getProperty(category).setHidden(hidden);
        return this;
    }

    public CategoryConfigDTO setDescription(String category, String description) {
        getProperty(category).setDescription(description);
        return this;
    }

    /**
     * Read path for the getters: the containsKey check keeps lookups from creating entries, unlike
     * the one-argument overload used by the setters.
     */
    private <T> Optional<T> getProperty(String category, Function<CategoryConfig,T> accessor) {
        if(!this.containsKey(category)) {
            return Optional.empty();
        }

        T property = accessor.apply(get(category));

        return Optional.ofNullable(property);
    }

    /**
     * Creates and stores an empty config for an unseen category, so the setters always have a
     * target.
     */
    private CategoryConfig getProperty(String category) {
        return this.computeIfAbsent(category, k -> new CategoryConfig());
    }

    public void removeLabelAndDescriptionProperties() {
        // at first, remove all label and description configurations
        this.values().forEach(cfg -> cfg.setLabel(null)
                                        .setDescription(null));
        // secondly, remove every entry that does not have any additional information
        Iterator<Map.Entry<String, CategoryConfig>> i = this.entrySet().iterator();
        // Example: {A: hidden, label x} and {B: not hidden, label y} end as {A: hidden, no label};
        // B is removed because it has nothing left to record.
        while(i.hasNext()) {
            Map.Entry<String, CategoryConfig> entry = i.next();
            entry.getValue().setLabel(null)
                            .setDescription(null);
            if(!entry.getValue().isHidden())  // not hidden
                i.remove();
        }
    }
}

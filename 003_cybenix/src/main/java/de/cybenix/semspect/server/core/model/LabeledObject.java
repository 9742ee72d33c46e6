/*
 * Entity with an optional label and description and a collection of categories, plus helpers that
 * render the label or default it.
 */
package de.cybenix.semspect.server.core.model;

import de.cybenix.semspect.server.core.registry.LabelFormatter;
import de.cybenix.semspect.server.core.registry.StringMapper;

import java.util.Collection;
import java.util.Optional;
import java.util.stream.Collectors;

public interface LabeledObject extends Entity2, Labelled {

    default String render(StringMapper iriMapper) {
        // The optional label becomes a set of zero or one element, which LabelFormatter formats
        // with the given mapper.
        return LabelFormatter.formatLabelled(this, getLabel().stream().collect(Collectors.toSet()), iriMapper);
    }

    Optional<String> getLabel();

    /**
     * Returns the label, or "" when it is absent.
     */
    default String getLabelOrEmpty() {
        return getLabel().orElse("");
    }

    Optional<String> getDescription();

    Collection<Category2> getProperties();

}

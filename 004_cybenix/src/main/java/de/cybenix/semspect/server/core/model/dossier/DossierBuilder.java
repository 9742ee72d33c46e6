/*
 * Accumulates dossier property values inherited from DossierValues. It also keeps an ordered list
 * of source concepts and an image URL that stays null until it is set.
 */
package de.cybenix.semspect.server.core.model.dossier;

import de.cybenix.semspect.server.core.model.Concept;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

public class DossierBuilder extends DossierValues {

    /**
     * Keeps insertion order and does not remove duplicates.
     */
    private final List<Concept> sources = new ArrayList<>();

    private String imageUrl = null;

    public DossierBuilder addSource(Concept concept) {
        this.sources.add(concept);
        return this;
    }

    public DossierBuilder addSources(Collection<Concept> concepts) {
        // Adds the concepts one at a time, so their order follows the collection's iteration
        // order.
        concepts.forEach(this::addSource);
        return this;
    }

    public String getImageUrl() {
        return imageUrl;
    }

    public void setImageUrl(String imageUrl) {
        this.imageUrl = imageUrl;
    }

    /**
     * Returns the live list, so any change the caller makes alters this builder.
     */
    public List<Concept> getSources() {
        return sources;
    }
}

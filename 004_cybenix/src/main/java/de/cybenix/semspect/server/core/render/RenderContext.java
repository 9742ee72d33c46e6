package de.cybenix.semspect.server.core.render;

import de.cybenix.semspect.server.core.model.Concept;
import de.cybenix.semspect.server.core.model.Identifier;
import de.cybenix.semspect.server.core.model.dossier.DossierValues;
import de.cybenix.semspect.server.core.model.selection.Conjunction;
import de.cybenix.semspect.server.core.model.spec.DossierSpec;
import de.cybenix.semspect.server.core.registry.KeyMapper;
import de.cybenix.semspect.server.core.storage.layered.CategoryLabeler;

import java.util.Collection;

/**
 * Object to hold and transfer all contextual information required to render a
 * dossier.
 */
public class RenderContext {

    /**
     * Fields are final and set only in the constructor. Every reference, including the related
     * collection, is kept as passed. The caller's later changes to it stay visible through
     * getRelated.
     */
    private final CategoryLabeler store;
    private final KeyMapper resolver;
    private final Identifier object;
    private final DossierValues dossier;
    private final DossierSpec<?> model;
    private final Conjunction settings;
    private final Collection<Concept> related;

    /**
     * Arguments are not checked; a null argument is returned unchanged by its getter.
     */
    public RenderContext(
            CategoryLabeler store,
            KeyMapper resolver,
            Identifier object,
            DossierValues dossier,
            DossierSpec<?> model,
            Conjunction settings,
            Collection<Concept> related
    ) {
        this.store = store;
        this.resolver = resolver;
        this.object = object;
        this.dossier = dossier;
        this.model = model;
        this.settings = settings;
        this.related = related;
    }

    public CategoryLabeler getStore() {
        return store;
    }

    public KeyMapper getResolver() {
        return resolver;
    }

    public Identifier getObject() {
        return object;
    }

    public DossierValues getDossier() {
        return dossier;
    }

    public DossierSpec<?> getModel() {
        return model;
    }

    public Conjunction getSettings() {
        return settings;
    }

    public Collection<Concept> getRelated() {
        return related;
    }
}

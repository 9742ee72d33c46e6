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
     * Fields are final and set only in the constructor. Every reference, including the categories
     * collection, is kept as passed. The caller's later changes to it stay visible through
     * getCategories.
     */
    private final CategoryLabeler categoryLabeler;
    private final KeyMapper keyMapper;
    private final Identifier object;
    private final DossierValues dossier;
    private final DossierSpec<?> dossierSpec;
    private final Conjunction filter;
    private final Collection<Concept> categories;

    /**
     * Arguments are not checked; a null argument is returned unchanged by its getter.
     */
    public RenderContext(
            CategoryLabeler categoryLabeler,
            KeyMapper keyMapper,
            Identifier object,
            DossierValues dossier,
            DossierSpec<?> dossierSpec,
            Conjunction filter,
            Collection<Concept> categories
    ) {
        this.categoryLabeler = categoryLabeler;
        this.keyMapper = keyMapper;
        this.object = object;
        this.dossier = dossier;
        this.dossierSpec = dossierSpec;
        this.filter = filter;
        this.categories = categories;
    }

    public CategoryLabeler getCategoryLabeler() {
        return categoryLabeler;
    }

    public KeyMapper getKeyMapper() {
        return keyMapper;
    }

    public Identifier getObject() {
        return object;
    }

    public DossierValues getDossier() {
        return dossier;
    }

    public DossierSpec<?> getDossierSpec() {
        return dossierSpec;
    }

    public Conjunction getFilter() {
        return filter;
    }

    public Collection<Concept> getCategories() {
        return categories;
    }
}

package de.cybenix.semspect.server.core.category;

import de.cybenix.semspect.server.core.exception.SemSpectException;
import de.cybenix.semspect.server.core.model.Category2;
import de.cybenix.semspect.server.core.model.CustomCategoryView;
import de.cybenix.semspect.server.core.model.Key;
import de.cybenix.semspect.server.core.model.ModelFactory;
import de.cybenix.semspect.server.core.model.term.CategoryClause;
import de.cybenix.semspect.server.core.model.node.Definition;
import de.cybenix.semspect.server.core.model.dossier.definition.DossierDefinition;
import de.cybenix.semspect.server.core.model.label.LabelType;
import de.cybenix.semspect.server.core.model.label.Labels;
import de.cybenix.semspect.server.core.dossier.cache.DelegatingCache;
import de.cybenix.semspect.server.core.dossier.cache.Store;
import de.cybenix.semspect.server.core.category.graph.CategoryGraph;
import de.cybenix.semspect.server.core.category.graph.DelegatingStorage;

import java.util.Collection;
import java.util.Collections;

/**
 * Writes a custom category view into the category graph as a locked, marked, closed node, and
 * gives it a dossier definition in the store.
 */
public class LabelWriter implements LabelSink {

    private final CategoryGraph session;
    private final Store target;

    public LabelWriter(CategoryGraph session, Store target) {
        this.session = session;
        this.target = target;
    }

    public static LabelWriter create(CategoryGraph graph, Store store) {
        final CategoryGraph scoped = DelegatingStorage.wrap(graph);
        // write to the underlying store, not through a delegating cache
        if (store.isInstance(DelegatingCache.class)) {
            store = store.cast(DelegatingCache.class).getDelegate();
        }
        return new LabelWriter(scoped, store);
    }

    @Override
    public void write(final CustomCategoryView view, long version) {

        // The view must resolve to a Definition; an object resolution throws. A missing id,
        // database id or label also throws SemSpectException.
        final CategoryClause clause =
                view.resolveDefinition()
                        .castOrThrow(Definition.class,
                                () -> new SemSpectException("SemSpect label can not be defined with an object"))
                        .unwrap().getClause();

        final Collection<Category2> categories = clause.getCategories();
        // Both category sets are read from the clause before the key is pruned and rebound below.
        final Collection<Category2> graphCategories = clause.categoriesIn(session);

        final Key key = ModelFactory.elementOf(view.getId().orElseThrow(SemSpectException::new));

        session.getPruned((Category2) key);

        session.bindNode(view.getDatabaseId().orElseThrow(SemSpectException::new), key);

        session.saveWithScope((Category2) key, (LabelType) Labels.identity(), null,
                view.getLabel().orElseThrow(SemSpectException::new));

        session.setEntry(key, view);
        // Saved with the same arguments as the label, right after it. An absent description leaves
        // only the label.
        view.getDescription()
                .ifPresent(label -> session.saveWithScope((Category2) key, (LabelType) Labels.identity(), null, label));

        session.setVersion(key, version);
        session.setLocked(key, true);
        session.setMarked(key, true);
        session.setClosed(key, true);

        graphCategories.forEach(category -> session.link(key, category));

        // Takes every clause category, including those that categoriesIn did not return for the
        // graph.
        writeDefinition((Key) key, (Collection<Category2>) categories);

    }

    /**
     * The definition is set and its property list emptied before any category is checked. An empty
     * collection then throws with the definition already in the store.
     */
    private void writeDefinition(Key key, Collection<Category2> categories) {

        final DossierDefinition dossierDef = ModelFactory.dossierDefinitionOf(key);

        target.setDefinition(key, dossierDef);
        target.setPropertyList(dossierDef, Collections.emptyList());

        // the smallest category supplies the settings copied to the new definition
        final Category2 first =
                categories.stream()
                        .sorted()
                        .findFirst()
                        .orElseThrow(SemSpectException::new);

        // Sorting uses the natural order of Category.
        final DossierDefinition conceptDef =
                target.getConceptFor(first);

        target.setPropertyList(dossierDef, target.getPropertyList(conceptDef));
        target.setSecondary(dossierDef, target.getSecondary(conceptDef));

    }

}

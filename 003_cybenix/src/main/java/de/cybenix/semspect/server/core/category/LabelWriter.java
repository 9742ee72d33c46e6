/*
 * Turns a category definition into a new category in the labeler graph and a matching dossier
 * definition in the store. write checks that the category is a FilteredNode and registers a key
 * built from its id. It then stores the database id, label, description and flags, and links the
 * key under its conjunction's concepts. writeDefinition then copies property and definition
 * settings from the first of those concepts in sorted order.
 */
package de.cybenix.semspect.server.core.category;

import de.cybenix.semspect.server.core.error.BadRequestException;
import de.cybenix.semspect.server.core.error.ServerError;
import de.cybenix.semspect.server.core.model.Category2;
import de.cybenix.semspect.server.core.model.CategoryDefinition;
import de.cybenix.semspect.server.core.model.Concept;
import de.cybenix.semspect.server.core.model.ModelFactory;
import de.cybenix.semspect.server.core.model.selection.Conjunction;
import de.cybenix.semspect.server.core.model.graph.FilteredNode;
import de.cybenix.semspect.server.core.model.dossier.definition.ObjectDefinitionHolder;
import de.cybenix.semspect.server.core.model.element.Elements;
import de.cybenix.semspect.server.core.dossierbuilder.DefinitionStore;
import de.cybenix.semspect.server.core.dossierbuilder.DossierDefinitionFactory;
import de.cybenix.semspect.server.core.storage.layered.CategoryLabeler;

import java.util.Collection;
import java.util.Collections;
import java.util.Set;

public class LabelWriter {

    private final CategoryLabeler graph;
    private final DefinitionStore store;

    public LabelWriter(CategoryLabeler graph, DefinitionStore store) {
        this.graph = graph;
        this.store = store;
    }

    public static LabelWriter create(CategoryLabeler graph, DefinitionStore store) {
        // the session's labeler already passes each write to the shared store and its own layer
        // write to the underlying store, not through a delegating cache
        if (store instanceof DossierDefinitionFactory) {
            store = ((DossierDefinitionFactory) store).getBaseStore();
        }
        return new LabelWriter(graph, store);
    }

    public void write(final CategoryDefinition view, long version) {

        // Only a FilteredNode yields a node type with a conjunction; any other category is
        // rejected as a bad request.
        final Conjunction clause =
                view.toCategory()
                        .castTo(FilteredNode.class,
                                () -> new BadRequestException("SemSpect label can not be defined with an object"))
                        .getNodeType().conjunction();

        final Collection<Concept> categories = clause.atoms();
        // atoms are all of the conjunction's concepts; atomsFor(graph) gives the ones used for the
        // subsumption links below.
        final Collection<Concept> graphCategories = clause.atomsFor(graph);

        // A missing id, database id or label is a ServerError rather than a bad request.
        final Category2 key = ModelFactory.categoryOf(view.getId().orElseThrow(ServerError::new));

        // The key is registered before any attribute is written for it.
        graph.register(key);

        graph.setDefinition(view.getDatabaseId().orElseThrow(ServerError::new), key);

        graph.addLabel(key, Elements.none(), null,
                Set.of(view.getLabel().orElseThrow(ServerError::new)));

        graph.setCategoryDefinition(key, view);
        view.getDescription()
                .ifPresent(description -> graph.addDescription(key, Elements.none(), null, Set.of(description)));

        // The version argument is what gets stored as the object count.
        graph.setObjectCount(key, version);
        // Shown in the expansion menu and the category tree, not skipped.
        graph.setExcluded(key, false);
        graph.setComposition(key, false);
        graph.setDistributive(key, false);

        graphCategories.forEach(category -> graph.addSubsumption(key, category));

        // Runs after all the graph writes, so if it throws, those writes stay in place.
        writeDefinition(key, categories);

    }

    private void writeDefinition(Category2 key, Collection<Concept> categories) {

        final ObjectDefinitionHolder dossierDef = ModelFactory.objectDefinitionOf(key);

        store.putDefinition(key, dossierDef);
        // Starts with an empty property list, which is replaced below by the chosen concept's
        // properties.
        store.setProperties(dossierDef, Collections.emptyList());

        // the smallest category supplies the settings copied to the new definition
        final Concept first =
                categories.stream()
                        .sorted()
                        .findFirst()
                        .orElseThrow(ServerError::new);

        final ObjectDefinitionHolder conceptDef =
                store.getDefinition(first);

        store.setProperties(dossierDef, store.listProperties(conceptDef));
        // and its label and description columns, which every category's dossier has
        store.addDefinition(dossierDef, store.getFirstDefinition(conceptDef));
        store.insertDefinition(dossierDef, store.getLastDefinition(conceptDef));

    }

}

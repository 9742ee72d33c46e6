/*
 * Turns the backend's exploration class tree into a CategoryService. buildGraph creates an empty
 * service and calls buildDossier for each distinct ExplorationClass among all menu entries.
 * buildDossier registers a category for the class, its property entities, label and property
 * facets and its instances, then recurses into the sub-classes and links them under it. One view
 * is shared through the whole recursion, and getService builds a fresh graph on every call.
 */
package de.cybenix.semspect.server.backend.rdf.dossier;

import de.cybenix.semspect.server.backend.rdf.ExplorationTreeService;
import de.cybenix.semspect.server.core.exceptions.DefinitionException;
import de.cybenix.semspect.server.core.services.CoreService;
import de.cybenix.semspect.server.core.services.dossier.StringMapper;
import de.cybenix.semspect.server.core.services.dossier.categories.CategoryService;
import de.cybenix.semspect.server.core.services.dossier.categories.CategoryServiceFactory;
import de.cybenix.semspect.server.core.services.dossier.categories.GraphProvider;
import de.cybenix.semspect.server.core.services.objects.ObjectFactory;
import de.cybenix.semspect.server.core.model.Category;
import de.cybenix.semspect.server.core.model.FacetFactory;
import de.cybenix.semspect.server.core.model.Label;
import de.cybenix.semspect.server.core.model.RootCategory;
import de.cybenix.semspect.server.core.model.values.ValueSpecFactory;
import de.cybenix.semspect.store.exploration.tree.classes.ExplorationClass;

import java.util.HashSet;
import java.util.Set;
import java.util.stream.Collectors;

public class ExplorationGraphBuilder implements GraphProvider {

    private final ExplorationTreeService backend;
    private final ObjectFactory viewFactory;
    private final StringMapper namespaces;

    public ExplorationGraphBuilder(
            ExplorationTreeService backend,
            ObjectFactory viewFactory,
            StringMapper namespaces) {
        this.backend = backend;
        this.viewFactory = viewFactory;
        this.namespaces = namespaces;
    }

    public static ExplorationGraphBuilder create(
            ExplorationTreeService backend,
            ObjectFactory viewFactory,
            StringMapper namespaces) {
        return new ExplorationGraphBuilder(backend, viewFactory, namespaces);
    }


    /**
     * Builds the category graph from all exploration classes of the backend.
     */
    public CategoryService buildGraph() {
        // The entries are de-duplicated with equals before the class filter, and entries that are
        // not ExplorationClass instances are skipped.
        CategoryService view = CategoryServiceFactory.create(viewFactory, Label.ML, namespaces);

        // Register children
        backend.getAllMenuEntries().stream()
                .distinct()
                .filter(e -> e instanceof ExplorationClass)
                .map(e -> ((ExplorationClass) e))
                .forEach(dossier -> buildDossier(view, dossier));

        return view;
    }

    private Category buildDossier(CategoryService view, ExplorationClass node) {

        // The NoClass IRI is handled specially. It becomes a root category with the node's
        // instances registered directly on the view, and its children are not visited. A
        // DefinitionException during registration is ignored, so the root is still returned.
        if (node.getIri().equals("http://www.semspect.de/NoClass")) {
            RootCategory root = FacetFactory.createRootCategory();
            try {
                GraphProvider.registerInstances(view, node.getInstances());
                view.register(FacetFactory.createEntity("http://www.semspect.de/NoClass"), root);
            } catch (DefinitionException ignore) {}
            return root;
        } else {
            Category category = FacetFactory.createCategory(node.getIri());

            // A class that is already registered returns a fresh Category for its IRI without
            // adding facets again or recursing. Because registration happens before the children
            // are visited, a class reached through several parents is built only once, and a loop
            // back to an ancestor stops here.
            if (view.contains(category.getEntity())) {
                return category;
            }

            view.register(category.getEntity(), category);

            view.register(category.getEntity(), category);
            // Every property IRI of the class is registered as an entity that points to this
            // category.
            node.getProperties().keySet().stream()
                    .map(FacetFactory::createEntity)
                    .forEach(atty -> view.register(atty, category));

            // Add label
            Set<String> labels = node.getProperties().keySet().stream()
                    .map(p -> ExplorationQueries
                            .getLabel(backend.getDefaultUserExploration(), p)
                            .orElse(p)
                    )
                    .collect(Collectors.toSet());
            HashSet<String> properties = new HashSet<>(node.getProperties().keySet());

            // Two facets are added. The first holds the property display labels, looked up in the
            // default user exploration and falling back to the raw IRI; being a set, two
            // properties with the same label give one entry. The second holds the property IRIs
            // themselves.
            view.addFacet(category, ValueSpecFactory.unrestricted(), Label.ML, labels);
            view.addFacet(category, ValueSpecFactory.unrestricted(), Label.ML, properties);
            // Every category apart from the NoClass root is enabled, visible and searchable.
            view.setEnabled(category, true);
            view.setVisible(category, true);
            view.setSearchable(category, true);

            // Add node instances
            view.setInstances(category, node.getInstances());

            // Add sub classes
            node.getChildren().stream()
                    .filter(c -> c instanceof ExplorationClass)
                    .map(c -> ((ExplorationClass) c))
                    .map(m -> buildDossier(view, m))
                    .forEach(dossier -> view.link(dossier, category));

            // The caller links the returned category under the parent. A class seen before is
            // therefore linked again under each further parent, through the fresh Category
            // returned for it.
            return category;
        }
    }


    private String unquote(String iri) {
        int end = iri.lastIndexOf("\"");
        if (end == -1) end = iri.length();
        int start = iri.indexOf("\"");
        if (start == -1) start = 0;
        else start += 1;

        return iri.substring(start, end);
    }

    @Override
    public CoreService getService() {
        return buildGraph();
    }
}

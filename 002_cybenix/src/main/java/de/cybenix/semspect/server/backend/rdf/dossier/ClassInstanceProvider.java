/*
 * Answers category-level questions against the default user exploration of an RDF graph: how many
 * individuals exist, which nodes belong to a category, and which categories a concept's instances
 * carry. Each lookup runs an exploration query at the configured depth and merges the highlighting
 * maps into one map from node IRI to class IRIs. Class IRIs are then mapped back to categories
 * through the category service. Label and comment properties come from the category's dossier
 * definition and are resolved to IRIs with the presenter's prefixes before nodes are built.
 */
package de.cybenix.semspect.server.backend.rdf.dossier;

import de.cybenix.semspect.server.backend.rdf.BackendConstants;
import de.cybenix.semspect.server.backend.rdf.ExplorationTreeService;
import de.cybenix.semspect.server.core.model.Category;
import de.cybenix.semspect.server.core.model.CategoryId;
import de.cybenix.semspect.server.core.model.Describable;
import de.cybenix.semspect.server.core.service.mapping.category.CategoryService;
import de.cybenix.semspect.server.core.service.mapping.dossier.DossierDefinitionService;
import de.cybenix.semspect.server.core.service.mapping.dossier.DossierPresenter;
import de.cybenix.semspect.server.core.service.mapping.instance.CategoryDetailService;

import java.util.List;
import java.util.stream.Collectors;
import java.util.stream.Stream;

public class ClassInstanceProvider implements CategoryDetailService {

    private final ExplorationTreeService graph;
    private final CategoryService entityMapper;
    private final DossierPresenter prefixes;
    private final DossierDefinitionService dossierDefinitions;
    /**
     * Passed unchanged as the depth of every queryClass and queryIndividuals call.
     */
    private final int depth;

    public ClassInstanceProvider(ExplorationTreeService graph, CategoryService entityMapper, DossierPresenter prefixes, DossierDefinitionService dossierDefinitions, int depth) {
        this.graph = graph;
        this.entityMapper = entityMapper;
        this.prefixes = prefixes;
        this.dossierDefinitions = dossierDefinitions;
        this.depth = depth;
    }

    /**
     * The factory takes the dossier definition service before the presenter, the reverse of the
     * constructor's order, and swaps them back when delegating.
     */
    public static ClassInstanceProvider create(
            ExplorationTreeService graph,
            CategoryService entityMapper,
            DossierDefinitionService dossierDefinitions,
            DossierPresenter prefixes,
            int depth) {

        return new ClassInstanceProvider(graph, entityMapper,prefixes,dossierDefinitions, depth);
    }

    /**
     * Chooses between two totals from the class hierarchy statistics. If rdfs:Class or
     * rdf:Property is itself one of the exploration's classes, the total including punned
     * individuals is returned; otherwise the total without punning is returned. For example, an
     * ontology that types its classes as rdfs:Class gets getTotalNumberOfIndividuals.
     */
    @Override
    public long getObjectCount() {
        var stats = this.graph
                .getExplorationService()
                .getStatistics()
                .getRDFClassHierarchyStats();

        var classClass = BackendConstants.valueFactory.createIRI(
                "http://www.w3.org/2000/01/rdf-schema#Class"
        );
        var propertyClass = BackendConstants.valueFactory.createIRI(
                "http://www.w3.org/1999/02/22-rdf-syntax-ns#Property"
        );
        var classes = this.graph
                .getDefaultUserExploration()
                .getRdfClassIris();

        // Either IRI being present is enough; both are built as IRI values through the shared
        // value factory so that contains compares like with like.
        return classes.contains(classClass) || classes.contains(propertyClass)
                ? stats.getTotalNumberOfIndividuals()
                : stats.getTotalNumberOfIndividualsWithoutPunning();
    }

    /**
     * Queries from the category's primary IRI, then builds one describable node per node IRI in
     * the result, each with its own categories and label and comment values. The stream is lazy,
     * so nodes are only created as the caller consumes it.
     */
    @Override
    public Stream<Describable> findInstances(Category c) {
        var manager = graph.getDefaultUserExploration();
        var result = manager
                .queryClass(entityMapper.getIds(c).getPrimary().getIri(), depth);
        var allClasses = ExplorationQueries.combineAdjacency(result.getHighlightingMaps());

        var fields = dossierDefinitions.getDefinition(c);
        // resolveIri yields an Optional; an absent label or comment property reaches createNode as
        // null and is left out of relevantIds.
        var labelId = ExplorationQueries.resolveIri(dossierDefinitions.getLabelField(fields).getPropertyIri(),false, prefixes);
        var commentId = ExplorationQueries.resolveIri(dossierDefinitions.getCommentField(fields).getPropertyIri(),false, prefixes);


        // Property IRIs handed to createNode along with the label and comment ids; at most two
        // entries, and fewer when either is absent or both resolve to the same IRI.
        var relevantIds = Stream.concat(labelId.stream(), commentId.stream()).collect(Collectors.toSet());

        var entries = result.getNodeIris();

        return entries.stream()
                .map(targetId -> {
                    // The node's class IRIs are mapped to categories in their given order,
                    // duplicates kept.
                    var targetClasses = allClasses.get(targetId).stream().map(entityMapper::getCategory).collect(Collectors.toList());
                    return ExplorationQueries.createNode(manager, targetId, labelId.orElse(null), commentId.orElse(null), targetClasses, relevantIds);
                });
    }

    /**
     * Runs an individuals query for the concept IRI and reads only the concept's own entry in the
     * merged map. Each class IRI there becomes a category, and duplicate categories are dropped
     * while first-seen order is kept.
     */
    @Override
    public List<Category> findInstancesOf(CategoryId concept) {
        return ExplorationQueries.combineAdjacency(
                graph.getDefaultUserExploration()
                        .queryIndividuals(concept.getIri(), depth)
                        .getHighlightingMaps()
                )
                .get(concept.getIri())
                .stream()
                .map(entityMapper::getCategory)
                .distinct()
                .collect(Collectors.toList());
    }

}

/*
 * Answers object-level questions against the RDF store: how many individuals exist, which objects
 * belong to a category, which categories an object has, and how its label and description are
 * rendered. Category and object queries run an exploration through the store's default user
 * exploration manager. They merge its highlighting maps into a map from node name to class IRIs
 * and turn those IRIs into concepts through the CategoryLabeler. One LabelSelector is built in the
 * constructor and shared by the result builder and the render methods, so dossier results and
 * rendered captions use the same language and property choices.
 */
package de.cybenix.semspect.server.backend.rdf.service;

import de.cybenix.semspect.server.backend.rdf.DatabaseContext;
import de.cybenix.semspect.server.backend.rdf.RdfVocabulary;
import de.cybenix.semspect.server.backend.rdf.filter.DossierResultBuilder;
import de.cybenix.semspect.server.backend.rdf.filter.LabelSelector;
import de.cybenix.semspect.server.core.model.Concept;
import de.cybenix.semspect.server.core.model.Identifier;
import de.cybenix.semspect.server.core.model.Keyword;
import de.cybenix.semspect.server.core.model.LabeledEntity;
import de.cybenix.semspect.server.core.model.ModelFactory;
import de.cybenix.semspect.server.core.storage.layered.CategoryLabeler;
import de.cybenix.semspect.server.core.render.DossierRenderer;
import de.cybenix.semspect.server.core.render.RenderContext;
import de.cybenix.semspect.server.core.dossierbuilder.DefinitionStore;
import de.cybenix.semspect.server.core.dossierbuilder.DossierPropertyStore;
import de.cybenix.semspect.store.exploration.traversal.CenterExploration;
import de.cybenix.semspect.store.exploration.statistics.RDFClassHierarchyWithInstancesStats;

import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.Set;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import org.eclipse.rdf4j.model.IRI;

/**
 * Object description and relation queries backed by the RDF store.
 */
public class RdfDescriptionService implements DossierRenderer {

    private final DatabaseContext store;
    private final CategoryLabeler categoryLabeler;
    /**
     * Caps the size of each exploration started by streamObjects and findCategoriesOf.
     */
    private final int limit;
    private final LabelSelector labelSelector;
    private final DossierResultBuilder resultBuilder;

    public RdfDescriptionService(DatabaseContext store, CategoryLabeler categoryLabeler, DossierPropertyStore propertyStore, DefinitionStore definitionStore, int limit, Keyword language) {
        this.store = store;
        this.categoryLabeler = categoryLabeler;
        this.limit = limit;
        this.labelSelector = new LabelSelector(store, propertyStore, definitionStore, language);
        // resultBuilder receives the labelSelector instance created on the line above, so it has
        // to be built after it.
        this.resultBuilder = new DossierResultBuilder(store, labelSelector, categoryLabeler);
    }

    /**
     * Takes definitionStore before propertyStore, the reverse of the constructor's order.
     */
    public static RdfDescriptionService create(DatabaseContext store, CategoryLabeler categoryLabeler, DefinitionStore definitionStore, DossierPropertyStore propertyStore, int limit, Keyword language) {
        return new RdfDescriptionService(store, categoryLabeler, propertyStore, definitionStore, limit, language);
    }

    @Override
    public long getObjectCount() {
        RDFClassHierarchyWithInstancesStats stats = store.getExplorationStore().getStatistics().getRDFClassHierarchyStats();
        IRI CLASS = RdfVocabulary.VALUE_FACTORY.createIRI("http://www.w3.org/2000/01/rdf-schema#Class");
        IRI PROPERTY = RdfVocabulary.VALUE_FACTORY.createIRI("http://www.w3.org/1999/02/22-rdf-syntax-ns#Property");
        Set<IRI> punnedTerms = store.getDefaultUserExploration().getIris();
        // If rdfs:Class or rdf:Property occurs among the IRIs of the default exploration, classes
        // or properties are used as individuals too (punning), so the total that includes them is
        // returned.
        if (punnedTerms.contains(CLASS) || punnedTerms.contains(PROPERTY)) {
            // Then also classes or properties must count as individuals
            return stats.getTotalNumberOfIndividuals();
        } else {
            // Then no punning is present so counting only declared individuals is fine
            return stats.getTotalNumberOfIndividualsWithoutPunning();
        }
    }

    @Override
    public Stream<LabeledEntity> streamObjects(Concept category) {
        // The exploration is centred on the first of the category's concept ids; any further ids
        // of the same category are not used here.
        CenterExploration exploration = store.getDefaultUserExploration().getCenterByName(categoryLabeler.getConceptIds(category).first().asString(), limit);
        Map<String, Set<String>> relationMap = RdfExplorationUtils.mergeNeighbours(exploration.getHighlightingMaps());
        categoryLabeler.getConceptIds(category);
        return exploration.getNodeNames().stream()
                .map(name -> {
                    // Each node's IRIs from the merged highlighting map become its category list,
                    // while the requested category is passed separately as the base category of
                    // the result.
                    List<Concept> categories = relationMap.get(name).stream().map(iri -> categoryLabeler.getConcept(ModelFactory.identifierOf(iri))).collect(Collectors.toList());
                    return resultBuilder.buildResult(ModelFactory.identifierOf(name), List.of(category), categories);
                });
    }

    @Override
    public List<Concept> findCategoriesOf(Identifier identifier) {
        CenterExploration exploration = store.getDefaultUserExploration().exploreObject(identifier.asString(), limit);
        Map<String, Set<String>> relationMap = RdfExplorationUtils.mergeNeighbours(exploration.getHighlightingMaps());
        // Only the entry for the object's own IRI is read; distinct() drops repeats when several
        // IRIs map to the same concept.
        return relationMap.get(identifier.asString()).stream().map(iri -> categoryLabeler.getConcept(ModelFactory.identifierOf(iri))).distinct().collect(Collectors.toList());
    }

    @Override
    public Optional<String> findLabel(Identifier identifier) {
        // The label is the store's resolveImageUrl result for the identifier's string form.
        return store.resolveImageUrl(identifier.asString());
    }

    @Override
    public String renderLabel(RenderContext context) {
        // Two fallbacks are passed as suppliers: the resolver's result for the object and the
        // default label rendering.
        return labelSelector.selectCaption(context.getObject().asString(), context.getFilter().atomsFor(categoryLabeler), context.getCategories(),
                () -> context.getKeyMapper().apply(context.getObject().asString()),
                () -> DossierRenderer.super.renderLabel(context));
    }

    @Override
    public String renderDescription(RenderContext context) {
        // Here the fallbacks are the object's plain name and the default description rendering.
        return labelSelector.selectDescription(context.getObject().asString(), context.getFilter().atomsFor(categoryLabeler), context.getCategories(),
                () -> context.getObject().asString(),
                () -> DossierRenderer.super.renderDescription(context));
    }
}

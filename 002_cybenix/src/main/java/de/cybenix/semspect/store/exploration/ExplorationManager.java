package de.cybenix.semspect.store.exploration;

import de.cybenix.closure.model.PropertyHierarchy;
import de.cybenix.dictionary.CompactDictionary;
import de.cybenix.index2.ResourceClassIndex;
import de.cybenix.core.ontology.ClassExpression;
import de.cybenix.core.ontology.Ontology;
import de.cybenix.core.triples.model.TripleComponent;
import de.cybenix.core.util.config.RdfClassMode;
import de.cybenix.rdf.RdfSupport;
import de.cybenix.rdf.Vocabulary;
import de.cybenix.rdf.XsdLiterals;
import de.cybenix.semspect.store.exploration.model.Cache;
import de.cybenix.semspect.store.exploration.categories.Category;
import de.cybenix.semspect.store.exploration.categories.CategoryStore;
import de.cybenix.semspect.store.exploration.view.center.Center;
import de.cybenix.semspect.store.exploration.view.center.Relation;
import de.cybenix.semspect.store.exploration.model.section.CategoryManager;
import de.cybenix.semspect.store.exploration.model.section.CategoryView;
import de.cybenix.semspect.store.exploration.table.LanguageFilter;
import de.cybenix.semspect.store.exploration.table.ResourceWithLabels;
import de.cybenix.semspect.store.exploration.table.TableBuilder;
import de.cybenix.semspect.store.exploration.table.TableEntry;
import de.cybenix.semspect.store.indices.property.ClosureIndices;
import de.cybenix.semspect.store.indices.property.MatchMode;
import de.cybenix.semspect.store.indices.property.PredicateValueIndices;
import de.cybenix.semspect.store.indices.ctc.CtcRepresentativeIndex;
import de.cybenix.semspect.store.persistence.UserAction;
import de.cybenix.semspect.store.persistence.errors.IndividualQueryException;
import de.cybenix.semspect.store.persistence.errors.QueryException;
import de.cybenix.semspect.store.query.parser.GraphQuery;
import de.cybenix.semspect.store.query.parser.ParsedQuery;
import de.cybenix.semspect.store.query.parser.QueryParser;
import de.cybenix.semspect.store.query.path.PathEvaluator;
import de.cybenix.semspect.store.path.search.PathSearcher;
import de.cybenix.semspect.store.path.strategy.AdaptiveFilterResolver;
import de.cybenix.semspect.store.path.strategy.IterationStrategy;
import de.cybenix.semspect.store.query.plan.SearchPlan;
import de.cybenix.semspect.store.query.plan.SearchPlanner;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.List;
import java.util.Optional;
import java.util.Set;
import java.util.TreeSet;
import java.util.stream.Collectors;

import javax.annotation.Nullable;

import org.eclipse.collections.impl.set.mutable.UnifiedSet;
import org.eclipse.rdf4j.model.IRI;

/**
 * Facade over one exploration store. It holds the class filter shared by rdfClassIndex and
 * classLabelIndex, and it serialises the stateful table builders behind lock.
 */
public class ExplorationManager {

    private final SemSpectExploration store;
    private final ClosureIndices rdfClassIndex;
    private final PredicateValueIndices classLabelIndex;
    private final PropertyHierarchy hierarchy;
    private final MatchMode classRepresentativeIndex;
    private PathEvaluator pathEvaluator;
    private final String name;
    private ResourceClassIndex instanceIndex;
    private final CtcRepresentativeIndex propertyIndex;
    private CompactDictionary dictionary;
    private Ontology ontology;
    private CategoryStore customCategoryStore;
    private CategoryManager categoryManager;
    private Set<Long> individuals;
    private boolean debugMode = false;
    private TableBuilder queryEngine;
    private final Object lock = new Object();
    private TableBuilder labelQueryEngine;
    private LanguageFilter languageSelector;
    private final Cache cache = new Cache();
    private QueryEngine queryBuilder;
    private StatusReporter statusReporter;

    public ExplorationManager(final SemSpectExploration store, final String name) {
        this(store, name, null);
    }

    public ExplorationManager(final SemSpectExploration store, final String name, @Nullable final LanguageFilter languageSelector) {
        this.store = store;
        this.name = name;
        this.rdfClassIndex = new ClosureIndices(store.getCtcIndicesManager());
        this.classLabelIndex = new PredicateValueIndices(store.getPvIndicesManager());
        this.classRepresentativeIndex = store.getPropertyManager();
        this.hierarchy = store.getPropertyHierarchy();
        this.languageSelector = languageSelector;
        this.propertyIndex = store.getCtcRepresentativeIndex();

        init();
    }

    /**
     * Order matters here. dictionary, customCategoryStore and individuals must be set before
     * categoryManager and setLanguageSelector read them. The label callback below calls getLabel,
     * which needs labelQueryEngine, so the callback must not run until init has finished.
     */
    private void init() {
        dictionary = store.getDictionary();
        customCategoryStore = store.getExplorationObject().getCategoryStore();
        ontology = store.getClassHierarchy();
        individuals = rdfClassIndex.getIndividualIds();

        // resolves an IRI to its first label, falling back to the IRI itself
        categoryManager = new CategoryManager(dictionary, ontology, individuals, hierarchy, classRepresentativeIndex, customCategoryStore,
                iri -> {
                    final Optional<TreeSet<String>> labels = getLabel(iri);
                    if (labels.isPresent()) {
                        // The labels come in a TreeSet, so "first" here is the smallest label in
                        // natural String order.
                        return labels.get().iterator().next();
                    }
                    return iri;
                }, store.getStatistics());

        instanceIndex = store.getClassRepresentativeIndex();
        // Builds queryEngine, so it must come after dictionary and customCategoryStore are
        // assigned, since it passes both on.
        setLanguageSelector(languageSelector);

        initPathEvaluator();

        // Built with a null language filter. Language selection happens later in
        // getStringsForLanguageFilter, so this engine is not rebuilt when the selector changes.
        labelQueryEngine = new TableBuilder(dictionary, store.getClassRepresentativeIndex(),
                new AdaptiveFilterResolver(classLabelIndex, rdfClassIndex, classRepresentativeIndex, customCategoryStore,
                        store.getStringLiteralSortingIndex()), new PathSearcher(rdfClassIndex, cache::getPaths),
                store.getStringLiteralSortingIndex(), store.getRdfContainerIndex(), Collections.emptySet(), false, null);

        queryBuilder = new QueryEngine(this);

        statusReporter = store.getPropertyStore();
    }

    /**
     * addToCache calls this right after adding a strategy, so any other change to the cache should
     * be followed by the same rebuild.
     */
    public void initPathEvaluator() {
        this.pathEvaluator = new PathEvaluator(this.cache, classLabelIndex, rdfClassIndex, store.getPropertyManager(),
                store.getStringLiteralSortingIndex(), customCategoryStore);
    }

    /**
     * Sets the provided classes as the complete set of classes used in the indices and refreshes the category
     * sections accordingly.
     * @param classIris the IRIs of RDF classes for which indices are used
     */
    public void setClassFilter(final List<String> classIris) {
        // Duplicate IRIs collapse into one entry. Both indices get the same set so they stay
        // aligned.
        final Set<IRI> iris = classIris.stream()
                .map(RdfSupport.valueFactory::createIRI)
                .collect(Collectors.toSet());
        rdfClassIndex.setClassIris(iris);
        classLabelIndex.setClassIris(iris);
        // Reread after setClassIris, so the sections are invalidated with individuals from the new
        // filter.
        individuals = rdfClassIndex.getIndividualIds();
        categoryManager.invalidateSections(individuals);
    }

    /**
     * Gets the total number of individuals.
     */
    public long getTotalNumberOfIndividuals() {
        return store.getStatistics().getRDFClassHierarchyStats().getTotalNumberOfIndividuals();
    }

    /**
     * Gets the total number of individuals without punning.
     */
    public long getTotalNumberOfIndividualsWithoutPunning() {
        return store.getStatistics().getRDFClassHierarchyStats().getTotalNumberOfIndividualsWithoutPunning();
    }

    /**
     * Restricts the indexed RDF classes around the given class according to the given mode.
     * @param classIri the IRI of an existing RDF class
     * @param rdfClassMode how the class and its related classes are included or excluded
     */
    public void applyRdfClassMode(final String classIri, final RdfClassMode rdfClassMode) {
        // Ids of 0 or below count as unknown, so an IRI missing from the dictionary fails here
        // before any index is touched.
        final long classId = dictionary.lookupId(classIri, TripleComponent.OBJECT);
        if (classId <=0) {
            throw new IllegalArgumentException("RDF class does not exist: " + classIri);
        }
        // This set is edited in place below and then treated as class ids. Each entry is turned
        // back into an IRI and becomes the new class filter.
        final Set<Long> iids = rdfClassIndex.getIndividualIds();

        Set<Long> toRemove;
        switch (rdfClassMode){
            case INCLUDE_GIVEN_RDF_CLASS_AND_EXCLUDE_DESCENDANT_CLASSES:
                toRemove = ontology.getClassNodes().get(classId)
                        .getDescendants()
                        .flatMap(node -> node.getInstances().stream())
                        .collect(Collectors.toSet());
                // classId itself is kept even if it appears among descendant instances, and it is
                // added again after the removal.
                toRemove.remove(classId);
                iids.removeAll(toRemove);
                iids.add(classId);
                break;
            case EXCLUDE_GIVEN_RDF_CLASS_AND_ITS_ANCESTORS_AND_INCLUDE_CHILD_CLASSES:
                // The class goes first, then every instance of its ancestors. Instances of its
                // direct children are added back last, so a child also listed under an ancestor
                // still ends up included.
                iids.remove(classId);
                toRemove = ontology.getClassNodes().get(classId)
                        .getAncestors()
                        .flatMap(node -> node.getInstances().stream())
                        .collect(Collectors.toSet());
                iids.removeAll(toRemove);
                iids.addAll(ontology.getClassNodes().get(classId)
                        .getChildren().stream()
                        .flatMap(node -> node.getInstances().stream())
                        .collect(Collectors.toSet()));
                break;
            // Other modes leave the set unchanged, but the filter is still rewritten from it
            // below.
            default:
                break;
        }
        // Both indices receive the same set so they stay aligned, and individuals is reread
        // afterwards.
        final Set<IRI> nClassIris = iids.stream().map(l -> dictionary.getLexicalValue(l).toString()).map(RdfSupport.valueFactory::createIRI).collect(Collectors.toSet());
        this.rdfClassIndex.setClassIris(nClassIris);
        this.classLabelIndex.setClassIris(nClassIris);

        this.individuals = rdfClassIndex.getIndividualIds();
    }

    /* Removes the placeholder class for individuals without an RDF class from the indices.
     */
    public void removeNoClass() {
        // Copies the current class IRIs into a new set, so the index's own set is not changed
        // while removing from it.
        final Set<IRI> iris = new UnifiedSet<>();
        iris.addAll(rdfClassIndex.getClassIris());
        iris.remove(RdfSupport.valueFactory.createIRI("http://www.semspect.de/NoClass"));
        rdfClassIndex.setClassIris(iris);
        classLabelIndex.setClassIris(iris);
    }

    /**
     *
     * @return all RDF class iris for which indices are built
     */
    public Set<IRI> getRdfClassIris() {
        // Read-only view, so callers cannot change the filter through it; setClassFilter is the
        // way to change it.
        return Collections.unmodifiableSet(rdfClassIndex.getClassIris());
    }

    /**
     * Ids that also appear in store.getResourceIds() are left out. Lookups use the object position
     * in the dictionary.
     */
    Set<Long> getClassIds() {
        return getRdfClassIris().stream()
                .map(iri -> dictionary.lookupId(iri.toString(), TripleComponent.OBJECT))
                .filter(id -> !store.getResourceIds().contains(id))
                .collect(Collectors.toSet());
    }

    public CategoryStore getCustomCategoryStore() {
        return customCategoryStore;
    }

    public ClassExpression resolveClassExpression(final String expression) {
        final long id = dictionary.lookupId(expression, TripleComponent.OBJECT);
        // Only -1 counts as unknown here. An unknown name is treated as a custom category name and
        // resolved through findByName.
        final boolean existsInOntology = id != -1;
        if (!existsInOntology) {
            return customCategoryStore.findByName(expression);
        } else {
            return store.getClassHierarchy().parseClassExpression(expression, dictionary);
        }
    }

    /**
     * Executes a query asking for a class expression, wrapping any failure in a {@link QueryException}.
     */
    public Center queryClass(final String expression, final int timeout) {
        // Every exception, runtime ones included, is wrapped together with the expression, so the
        // caller sees which query failed.
        try {
            return queryBuilder.queryClass(expression, timeout);
        } catch (Exception ex) {
            throw new QueryException(expression, ex);
        }
    }

    public Center queryIndividuals(final String iri, final int timeout) {
        try {
            // The first id from getClassmates is used as the individual. If there is none, next()
            // throws NoSuchElementException, which becomes an IndividualQueryException. The Center
            // gets only resourceClass as its class set.
            final long resourceClass = dictionary.lookupId(iri, TripleComponent.OBJECT);
            final long individual = instanceIndex.getClassmates(resourceClass).iterator().next();
            final String individIri = dictionary.getLexicalValue(individual).toString();
            final Set<Long> classes = new UnifiedSet<>();
            classes.add(resourceClass);
            return new Center(RdfSupport.valueFactory.createIRI(individIri), classes, this, timeout);
        } catch (Exception ex) {
            throw new IndividualQueryException(iri, ex);
        }
    }

    /**
     * Executes a SPARQL query and returns the result as a {@link Center}.
     */
    public Center executeQuery(final org.apache.jena.query.Query jenaQuery, final int timeoutInSeconds) {
        return dispatchQuery(jenaQuery, timeoutInSeconds);
    }

    /**
     * Executes a SPARQL query and returns the result as a {@link Relation}.
     */
    public Relation executeSelect(final org.apache.jena.query.Query jenaQuery, final int timeoutInSeconds) {
        // Only graph queries go through selectGraph and yield a Relation. For any other query this
        // cast succeeds only if executeParsed returned a Relation; otherwise it throws
        // ClassCastException.
        return (Relation) dispatchQuery(jenaQuery, timeoutInSeconds);
    }

    /**
     * Parses the given SPARQL text and runs it through {@link #executeSelect(org.apache.jena.query.Query, int)}.
     * @param sparqlSelect a SELECT query string
     * @param timeoutInSeconds the query timeout
     * @return the relation with the query result
     */
    public Relation parseSelect(final String sparqlSelect, final int timeoutInSeconds) {
        return executeSelect(org.apache.jena.query.QueryFactory.create(sparqlSelect), timeoutInSeconds);
    }

    /**
     * Parses the given SPARQL text and runs it through {@link #executeQuery(org.apache.jena.query.Query, int)}.
     * @param expression the query string
     * @param timeoutInSeconds the query timeout
     * @return the center with the query result
     */
    public Center executeQueryString(final String expression, final int timeoutInSeconds) {
        return executeQuery(org.apache.jena.query.QueryFactory.create(expression), timeoutInSeconds);
    }

    public Set<Long> getIndividuals() {
        return individuals;
    }

    public Collection<CategoryView> getCategories() {
        return categoryManager.getCategoryViews();
    }

    public void addCustomCategory(final String name, final String query, final Center center) {
        statusReporter.start(UserAction.ADD_CUSTOM_CATEGORY);
        customCategoryStore.addCategory(name, query, center.getNodes(), center.getCenterVertex());
        statusReporter.finish();
    }

    public void editCustomCategory(final String oldName, @Nullable final String newName, @Nullable final String query, @Nullable final Center center) {
        statusReporter.start(UserAction.EDIT_CUSTOM_CATEGORY);
        customCategoryStore.editCategory(oldName, newName, query, center);
        statusReporter.finish();
    }

    public void removeCustomCategory(final String name) {
        statusReporter.start(UserAction.REMOVE_CUSTOM_CATEGORY);
        customCategoryStore.removeCategory(name);
        statusReporter.finish();
    }

    public Category getCustomCategory(final String name) {
        return customCategoryStore.findByName(name);
    }

    public Set<Category> listCustomCategories() {
        return customCategoryStore.getCategories();
    }

    /**
     * Executes a parsed {@link GraphQuery} and returns the result as a {@link Relation}.
     * This is a thin wrapper around {@link #selectGraph(GraphQuery, int)}.
     * @param graphQuery the parsed query
     * @param timeoutInSeconds the query timeout
     * @return the relation with the query result
     */
    public Relation executeGraphQuery(final GraphQuery graphQuery, final int timeoutInSeconds) {
        return selectGraph(graphQuery, timeoutInSeconds);
    }

    /**
     * Plans a parsed query with the {@link SearchPlanner} and returns the result as a {@link Center}.
     */
    public Center executeParsed(final ParsedQuery query, final int timeoutInSeconds) {
        final SearchPlan plan = SearchPlanner.plan(query);
        return queryBuilder.execute(plan, timeoutInSeconds);
    }

    /**
     * Plans a parsed graph query with the {@link SearchPlanner} and returns the result as a {@link Relation}.
     */
    public Relation selectGraph(final GraphQuery graphQuery, final int timeoutInSeconds) {
        final SearchPlan plan = SearchPlanner.plan(graphQuery);
        return queryBuilder.executeAsRelation(plan, timeoutInSeconds);
    }

    /**
     * Runs an already planned query and returns the result as a {@link Center}.
     */
    public Center queryExpression(final SearchPlan plan, final int timeoutInSeconds) {
        return queryBuilder.execute(plan, timeoutInSeconds);
    }

    /**
     * executeParsed accepts any ParsedQuery, so the GraphQuery check must come first or graph
     * queries would never reach selectGraph.
     */
    private Center dispatchQuery(final org.apache.jena.query.Query jenaQuery, final int timeoutInSeconds) {
        final ParsedQuery parsed = new QueryParser().parse(jenaQuery);
        if (parsed instanceof GraphQuery) {
            return executeGraphQuery((GraphQuery) parsed, timeoutInSeconds);
        }
        return executeParsed(parsed, timeoutInSeconds);
    }

    /**
     * Computes the {@link TableEntry} for a single IRI.
     * @param iri          the IRI used as root for the evaluation
     * @param predicates   the predicates that should be probed for
     * @param excludeIris  whether IRI values are excluded
     * @return a {@link TableEntry}
     */
    public TableEntry evaluate(final String iri, @Nullable final Collection<String> predicates, final boolean excludeIris) {
        TableEntry result;
        // queryEngine keeps its predicates and exclude flag between calls, so setting them and
        // reading the entry happen under one lock. Null predicates keep whatever the previous call
        // set.
        synchronized (lock) {
            if (predicates != null) {
                queryEngine.initPredicates(predicates);
            }
            queryEngine.setExcludeIRIs(excludeIris);
            result = queryEngine.getEntryForIri(iri);
        }
        return result;
    }

    public Optional<TreeSet<String>> getLabel(final String iri) {
        return queryAnnotations(iri, "http://www.w3.org/2000/01/rdf-schema#label").getStringsForLanguageFilter(languageSelector);
    }

    public Optional<TreeSet<String>> getComment(final String iri) {
        return queryAnnotations(iri, "http://www.w3.org/2000/01/rdf-schema#comment").getStringsForLanguageFilter(languageSelector);
    }

    /**
     * Finds values for the provided annotation property and filters them by the provided language filter.
     *
     * @param iri the IRI of the individual for which an annotation should be resolved
     * @param annotationProperty the annotation property to look up
     * @param languageFilter the filter on language
     * @return strings for the annotations
     */
    public Optional<TreeSet<String>> getAnnotation(String iri, String annotationProperty, LanguageFilter languageFilter) {
        return queryAnnotations(iri, annotationProperty).getStringsForLanguageFilter(languageFilter);
    }

    public ResourceWithLabels queryAnnotations(String iri, String annotationProperty) {
        ResourceWithLabels result;
        synchronized (lock) {
            // Resets the predicates of the shared labelQueryEngine, so this runs under the same
            // lock as evaluate.
            labelQueryEngine.initPredicates(List.of(annotationProperty));
            TableEntry entry = labelQueryEngine.getEntryForIri(iri);
            result = new ResourceWithLabels(iri, annotationProperty);
            // No value for the property gives a ResourceWithLabels with no strings. A label
            // without a language tag is added under a null tag.
            if (!entry.getPropertyToObjectListMap().isEmpty()) {
                final List<Comparable<?>> labels = (List<Comparable<?>>) (List<?>) entry.getPropertyToObjectListMap().get(annotationProperty);
                for (final Comparable<?> label : labels) {
                    result.add(XsdLiterals.languageTag(label.toString()).orElse(null), label.toString());
                }
            }
        }
        return result;
    }

    /**
     * Compute {@link TableEntry} objects for given subjects.
     * @param iris        a collection of IRIs used as roots for the evaluation
     * @param predicates  predicates to probe for
     * @param excludeIris whether IRI values are excluded
     * @return table entries for each provided IRI
     */
    public List<TableEntry> evaluateAll(final Collection<String> iris, @Nullable final Collection<String> predicates, final boolean excludeIris) {
        List<TableEntry> result;
        synchronized (lock) {
            if (predicates != null) {
                queryEngine.initPredicates(predicates);
            }
            queryEngine.setExcludeIRIs(excludeIris);
            // toList runs inside the lock. A lazy stream returned instead would build entries
            // after the lock is released, possibly with another caller's predicates.
            result = iris
                    .stream()
                    .map(queryEngine::getEntryForIri)
                    .toList();
        }
        return result;
    }

    public String getName() {
        return this.name;
    }

    public ClosureIndices getRdfClassIndex() {
        return this.rdfClassIndex;
    }

    public PathEvaluator getPathEvaluator() {
        return pathEvaluator;
    }

    public PredicateValueIndices getClassLabelComponent() {
        return classLabelIndex;
    }

    public SemSpectExploration getStore() {
        return this.store;
    }

    public Ontology getOntology() {
        return this.ontology;
    }

    public MatchMode getClassRepresentativeIndex() {
        return classRepresentativeIndex;
    }

    public PropertyHierarchy getHierarchy() {
        return hierarchy;
    }

    public CompactDictionary getDictionary() {
        return dictionary;
    }

    public CtcRepresentativeIndex getPropertyIndex() {
        return propertyIndex;
    }

    public boolean getDebugMode() {
        return debugMode;
    }

    public void setDebugMode(final boolean debugMode) {
        this.debugMode = debugMode;
    }

    public LanguageFilter getLanguageSelector() {
        return languageSelector;
    }

    public void setLanguageSelector(LanguageFilter languageSelector) {
        this.languageSelector = languageSelector;
        // The filter is fixed when the builder is created, so a new queryEngine is built here.
        // Predicates set by earlier evaluate calls are not carried over, so later calls should
        // pass predicates again rather than null.
        this.queryEngine = new TableBuilder(dictionary, store.getClassRepresentativeIndex(),
                new AdaptiveFilterResolver(classLabelIndex, rdfClassIndex, classRepresentativeIndex, customCategoryStore,
                        store.getStringLiteralSortingIndex()), new PathSearcher(rdfClassIndex, cache::getPaths),
                store.getStringLiteralSortingIndex(), store.getRdfContainerIndex(), Collections.emptySet(), false, this.languageSelector);
    }

    public Cache getCache() {
        return cache;
    }

    public void setUiClassesVisible(boolean visible) {
        filterClasses(visible, Vocabulary.VISIBLE_UI_CLASSES);
    }

    /**
     * The flag is passed on as "visible": true adds HIDDEN_UI_CLASSES to the filter, and false
     * removes them.
     */
    public void setUiClassesHidden(boolean hidden) {
        filterClasses(hidden, Vocabulary.HIDDEN_UI_CLASSES);
    }

    /**
     * Rebuilds the whole filter through setClassFilter, so individuals and category sections are
     * refreshed too. Adding goes through a set, so classes already present are not duplicated.
     */
    private void filterClasses(boolean visible, Set<String> uiClasses) {
        synchronized (lock) {
            if (!visible) {
                // Remove the given classes from the class filter
                setClassFilter(rdfClassIndex.getClassIris().stream()
                        .map(Object::toString)
                        .filter(it -> !uiClasses.contains(it))
                        .collect(Collectors.toCollection(ArrayList::new)));
            } else {
                // Add the given classes to the class filter
                final Set<String> classes = rdfClassIndex.getClassIris().stream()
                        .map(Object::toString)
                        .collect(Collectors.toCollection(UnifiedSet::new));
                classes.addAll(uiClasses);
                setClassFilter(new ArrayList<>(classes));
            }
        }
    }

    public void addToCache(final IterationStrategy strategy) {
        cache.add(strategy);
        initPathEvaluator();
    }
}

/*
 * Ties the dictionary, hierarchies and indices of one store to the components that answer
 * exploration, query and category requests. The constructor wraps the store's CtC and PV index
 * managers. init then builds the tree builder, a language-filtered resource explorer, the
 * exploration service, an unfiltered explorer and the cache, in that order, because later pieces
 * read earlier fields and the cache receives this manager. The current IRI selection lives in
 * ctcIndices and pvIndices; setIris and setClassScope give both the same IRI set and refresh idSet
 * and the tree builder. Queries are compiled to graphs, turned into group trees and answered by
 * the cache, while lock keeps the filtered explorer from being replaced during a lookup.
 */
package de.cybenix.semspect.store.exploration;

import de.cybenix.classhierarchy.ClassHierarchy;
import de.cybenix.dictionary.build.CompactDictionary;
import de.cybenix.hierarchy.AbstractHierarchy;
import de.cybenix.hierarchy.AbstractLongSet;
import de.cybenix.index2.RepresentativeIndex;
import de.cybenix.rdf.ClassHierarchyMode;
import de.cybenix.rdf2.LiteralConverter;
import de.cybenix.rdf2.RdfSupport;
import de.cybenix.rdf2.RdfVocabulary;
import de.cybenix.semspect.store.query.PredecessorQueryGraph;
import de.cybenix.semspect.store.query.QueryCompiler;
import de.cybenix.semspect.store.query.QueryGraph;
import de.cybenix.semspect.store.query.resolution.AdaptiveFilterResolver;
import de.cybenix.semspect.store.query.resolution.QueryStrategy;
import de.cybenix.semspect.store.query.connection.ConnectionFinder;
import de.cybenix.semspect.store.query.exploration.ExplorationService;
import de.cybenix.semspect.store.query.tree.GroupTreeBuilder;
import de.cybenix.semspect.store.query.tree.GroupTreeNode;
import de.cybenix.semspect.store.persistence.ExplorationCommand;
import de.cybenix.semspect.store.report.errors.CategoryInitException;
import de.cybenix.semspect.store.report.errors.IndividualInitException;
import de.cybenix.semspect.store.exploration.setting.ExplorationSettings;
import de.cybenix.semspect.store.exploration.traversal.CenterExploration;
import de.cybenix.semspect.store.exploration.traversal.Exploration;
import de.cybenix.semspect.store.exploration.resource.table.LanguageFilter;
import de.cybenix.semspect.store.exploration.resource.table.ResourceExplorer;
import de.cybenix.semspect.store.exploration.resource.table.ResourceWithLabels;
import de.cybenix.semspect.store.exploration.resource.table.TableEntry;
import de.cybenix.semspect.store.exploration.categories.Category2;
import de.cybenix.semspect.store.exploration.categories.UserDefinedCategoryManager;
import de.cybenix.semspect.store.exploration.analysis.tree.TreeBuilder;
import de.cybenix.semspect.store.exploration.analysis.tree.TreeNode2;
import de.cybenix.semspect.store.indices.property.CtcIndices;
import de.cybenix.semspect.store.indices.property.PvIndices;
import de.cybenix.semspect.store.indices.property.PropertyIndex;
import de.cybenix.semspect.store.indices.ctc.CtcRepresentativeIndex;

import static de.cybenix.core.index.triples.TripleRole.OBJECT;
import static de.cybenix.core.index.triples.TripleRole.SUBJECT;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.List;
import java.util.Optional;
import java.util.Set;
import java.util.TreeSet;
import java.util.stream.Collectors;

import javax.annotation.Nullable;

import org.apache.jena.query.Query;
import org.apache.jena.query.QueryFactory;
import org.eclipse.collections.impl.set.mutable.UnifiedSet;
import org.eclipse.rdf4j.model.IRI;

/**
 * Entry point for exploring, querying and categorizing the data of an {@link ExplorationStore}.
 * Mostly delegates to other components.
 * <p>
 * This manager holds instances of the {@link TreeBuilder}, the {@link ResourceExplorer}s,
 * the {@link UserDefinedCategoryManager} and the settings {@link ExplorationSettings}.
 */
public class ExplorationManager {
	private final ExplorationStore store;
	/**
	 * Holds the current IRI selection for the CtC indices; every update in this class hands
	 * pvIndices the same set, so the two stay in step.
	 */
	private final CtcIndices ctcIndices;
	private final PvIndices pvIndices;
	private final ClassHierarchy propertyHierarchy;
	private final PropertyIndex propertyIndex;
	private ExplorationService explorationService;
	private final String name;
	private RepresentativeIndex classRepresentativeIndex;
	private final CtcRepresentativeIndex ctcRepresentativeIndex;

	private CompactDictionary dictionary;
	private AbstractHierarchy classHierarchy;
	private UserDefinedCategoryManager categoryManager;
	private TreeBuilder treeBuilder;
	/**
	 * Id form of the current selection, read back from ctcIndices after each setIris or
	 * setClassScope and also handed to the tree builder.
	 */
	private Set<Long> idSet;
	/**
	 * Only stored and returned here; nothing in this class reads it.
	 */
	private boolean extended = false;
	private ResourceExplorer filteredExplorer;
	/**
	 * Guards the replacement of filteredExplorer and the lookups made with it, and serializes the
	 * IRI set filters.
	 */
	private final Object lock = new Object();
	/**
	 * Built with a null language filter and used by describeProperty, so values are read in all
	 * languages and filtered afterwards.
	 */
	private ResourceExplorer unfilteredExplorer;
	private LanguageFilter languageFilter;
	private final ExplorationSettings settings = new ExplorationSettings();
	/**
	 * Created after the explorers and the service, and receives this manager itself.
	 */
	private ExplorationCache cache;
	private StatusReporter statusReporter;

	public ExplorationManager(ExplorationStore store, String name) {
		// Passes a null language filter, which setLanguageFilter hands to the filtered explorer as
		// is.
		this(store, name, null);
	}

	public ExplorationManager(ExplorationStore store, String name, @Nullable LanguageFilter languageFilter) {
		this.store = store;
		this.name = name;
		ctcIndices = new CtcIndices(store.getCtcIndicesManager());
		pvIndices = new PvIndices(store.getPvIndicesManager());
		propertyIndex = store.getPropertyManager();
		propertyHierarchy = store.getPropertyHierarchy();
		this.languageFilter = languageFilter;
		ctcRepresentativeIndex = store.getCtcRepresentativeIndex();
		init();
	}

	private void init() {
		dictionary = store.getDictionary();
		categoryManager = store.getExplorationObject().createStore();
		classHierarchy = store.getClassHierarchy();
		idSet = ctcIndices.getIdSet();
		// The label function given to the tree builder returns the first label in the set's order
		// and falls back to the IRI itself when there is none. getLabels reads the languageFilter
		// field on each call, so a later setLanguageFilter changes these labels too.
		treeBuilder = new TreeBuilder(dictionary, classHierarchy, idSet, propertyHierarchy, propertyIndex, categoryManager, s -> {
			Optional<TreeSet<String>> optional = getLabels(s);
			if (optional.isPresent()) {
				return optional.get().iterator().next();
			} else {
				return s;
			}
		}, store.getStatistics());
		classRepresentativeIndex = store.getClassRepresentativeIndex();

		// Uses dictionary, categoryManager and the index fields, so it runs only after they are
		// assigned above.
		setLanguageFilter(languageFilter); // filteredExplorer gets created here

		rebuildExplorationService();

		// Same parts as the filtered explorer, except for the null language filter at the end.
		unfilteredExplorer = new ResourceExplorer(dictionary,
				store.getClassRepresentativeIndex(),
				new AdaptiveFilterResolver(pvIndices, ctcIndices, propertyIndex, categoryManager, store.getStringLiteralSortingIndex(), store.getRdfCollectionIndex()),
				new ConnectionFinder(ctcIndices, settings::getTripleRole),
				store.getStringLiteralSortingIndex(),
				store.getRdfCollectionIndex(),
				null
		);
		cache = new ExplorationCache(this);
		statusReporter = store.getSessionManager();
	}

	public void rebuildExplorationService() {
		// The service is built from the settings, indices and categoryManager as they are now;
		// setQueryStrategy calls this again so that a changed index scope reaches a new service.
		explorationService = new ExplorationService(settings, pvIndices, ctcIndices, store.getPropertyManager(), store.getStringLiteralSortingIndex(), categoryManager, store.getRdfCollectionIndex());
	}

	public void setIris(List<String> iris) {
		// Collected into a set, so duplicate IRIs collapse; the same set is handed to both index
		// groups.
		var list = iris.stream().map(RdfSupport.VALUE_FACTORY::createIRI).collect(Collectors.toSet());
		ctcIndices.setIris(list);
		pvIndices.setIris(list);
		// Refreshed after setIris on ctcIndices, so idSet and the tree builder's selection follow
		// the new IRIs.
		idSet = ctcIndices.getIdSet();
		treeBuilder.setSelected(idSet);
	}

	public long getTotalNumberOfIndividuals() {
		return store.getStatistics().getRDFClassHierarchyStats().getTotalNumberOfIndividuals();
	}

	public long getTotalNumberOfIndividualsWithoutPunning() {
		return store.getStatistics().getRDFClassHierarchyStats().getTotalNumberOfIndividualsWithoutPunning();
	}

	/**
	 * Restricts the selected ids to a part of the class hierarchy
	 * around the given rdf class, as chosen by the mode.
	 *
	 * @param rdfClass Must be an existing rdf class.
	 */
	public void setClassScope(String rdfClass, ClassHierarchyMode mode) {
		// Ids of 0 or below are treated as unknown classes.
		long classId = dictionary.getId(rdfClass, OBJECT);
		if (classId <= 0) {
			throw new IllegalArgumentException("RDF class does not exist: " + rdfClass);
		}
		// The returned set is edited by the cases below and then turned back into IRIs for both
		// index groups.
		var ids = ctcIndices.getIdSet();
		switch (mode) {
			case INCLUDE_GIVEN_RDF_CLASS_AND_EXCLUDE_DESCENDANT_CLASSES ->
					{
						// A node may carry several ids, so every id of the given node except classId is
						// excluded too. Example: for A > B > C with C given, the ids of A and B
						// are removed and C is kept or added.
						var exclude = classHierarchy.getNodesById().get(classId)
								.streamAncestorsAndSelf()
								.flatMap(x -> x.getIds().stream())
								.collect(Collectors.toSet());

						// The given class itself stays selected
						exclude.remove(classId);

						// Remove elements
						ids.removeAll(exclude);

						// Add the given class itself
						ids.add(classId);
					}

			// Removes classId and all descendant ids, then adds back only the ids of the direct sub
			// nodes. Example: for A > B > C with A given, A and C are removed and B ends up
			// selected.
			case EXCLUDE_GIVEN_RDF_CLASS_AND_ITS_ANCESTORS_AND_INCLUDE_CHILD_CLASSES ->
					{
						ids.remove(classId);
						ids.removeAll(classHierarchy.getNodesById().get(classId)
								.streamDescendantsAndSelf()
								.flatMap(x -> x.getIds().stream())
								.collect(Collectors.toSet()));

						// Add the ids of the direct sub nodes
						ids.addAll(classHierarchy.getNodesById().get(classId)
								.getSubNodes()
								.stream()
								.flatMap(x -> x.getIds().stream())
								.collect(Collectors.toSet()));
					}
		}

		// Each remaining id is turned back into its object string and then into an IRI, so the
		// selection is stored as IRIs, as in setIris.
		var list = ids.stream().map(l -> dictionary.getObjectString(l).toString()).map(RdfSupport.VALUE_FACTORY::createIRI).collect(Collectors.toSet());
		ctcIndices.setIris(list);
		pvIndices.setIris(list);
		idSet = ctcIndices.getIdSet();
		treeBuilder.setSelected(idSet);
	}

	public void removeNoClass() {
		// A new set is filled, so the removal does not act on the set ctcIndices returned; if the
		// NoClass IRI is absent, the selection stays as it was.
		Set<IRI> iris = new UnifiedSet<>();
		iris.addAll(ctcIndices.getIris());
		iris.remove(RdfSupport.VALUE_FACTORY.createIRI("http://www.semspect.de/NoClass"));
		ctcIndices.setIris(iris);
		pvIndices.setIris(iris);
	}

	public Set<IRI> getIris() {
		// Read-only view; changes go through setIris, setClassScope, removeNoClass or the filters.
		return Collections.unmodifiableSet(ctcIndices.getIris());
	}

	Set<Long> getAllowedIds() {
		// Maps each selected IRI to its object id and drops the ids listed in the store's excluded
		// resource ids.
		return getIris()
				.stream()
				.map(iri -> dictionary.getId(iri.toString(), OBJECT))
				.filter(l -> !store.getExcludedResourceIds().contains(l))
				.collect(Collectors.toSet());
	}

	public UserDefinedCategoryManager getCategoryManager() {
		return categoryManager;
	}

	public AbstractLongSet resolveClassSet(String classIri) {
		// An id of -1 means the IRI is not in the dictionary; the IRI is then looked up as a
		// user-defined category id instead of a class node.
		boolean isRdfClass =
				dictionary.getId(classIri, OBJECT) != -1;
		if (!isRdfClass)
			return categoryManager.getCategory(classIri);
		else
			return store.getClassHierarchy().getNodeByName(classIri, dictionary);
	}

	public CenterExploration getCenterByName(String classIri, int limit) {
		try {
			// Any failure of the cache lookup is rethrown as a CategoryInitException that carries
			// the IRI.
			return cache.getExplorationByName(classIri, limit);
		} catch (Exception e) {
			throw new CategoryInitException(classIri, e);
		}
	}

	public CenterExploration getCenterByClass(String classIri, int limit) {
		try {
			long classId = dictionary.getId(classIri, OBJECT);

			// The first element of the set the representative index returns for the class id
			// becomes the center's IRI. An empty set makes next() throw, and that surfaces as an
			// IndividualInitException.
			var individualIds = classRepresentativeIndex.getClassSet(classId);
			long representativeIndividualId = individualIds.iterator().next();
			String representativeIri = dictionary.getObjectString(representativeIndividualId).toString();

			var classes = new UnifiedSet<Long>();
			classes.add(classId);

			// The center gets the representative's IRI plus a one-element set holding the class
			// id.
			return new CenterExploration(RdfSupport.VALUE_FACTORY.createIRI(representativeIri), classes, this, limit);
		} catch (Exception e) {
			throw new IndividualInitException(classIri, e);
		}
	}


	/**
	 * A center holding only the given individual, under the first of its classes. Any failure,
	 * such as an individual without a class, surfaces as an IndividualInitException.
	 */
	public CenterExploration exploreObject(String objectIri, int limit) {
		try {
			long objectId = dictionary.getId(objectIri, SUBJECT);
			// The first id in the set's iteration order is taken, so for an individual with
			// several classes the chosen class depends on that order.
			long classId = classRepresentativeIndex.getClassSet(objectId).iterator().next();
			String classIri = dictionary.getObjectString(classId).toString();

			Set<Long> objectIds = new UnifiedSet<>();
			objectIds.add(objectId);

			return new CenterExploration(RdfSupport.VALUE_FACTORY.createIRI(classIri), objectIds, this, limit);
		} catch (Exception e) {
			throw new IndividualInitException(objectIri, e);
		}
	}

	public CenterExploration getCenterForQuery(Query query, int limit) {
		return resolveQuery(query, limit);
	}

	public Exploration getExplorationForQuery(Query query, int limit) {
		// The cast throws a ClassCastException whenever the resolved center is not an Exploration;
		// the predecessor path returns one by its declared type.
		return (Exploration) resolveQuery(query, limit);
	}

	public Exploration getExplorationForString(String query, int limit) {
		// QueryFactory.create parses the string as SPARQL and throws a QueryParseException on bad
		// syntax before any resolution starts.
		return getExplorationForQuery(QueryFactory.create(query), limit);
	}

	public CenterExploration getCenterForString(String query, int limit) {
		return getCenterForQuery(QueryFactory.create(query), limit);
	}

	public Set<Long> getSelectedIds() {
		// The field itself is returned, without the read-only wrapper that getIris uses.
		return idSet;
	}

	public Collection<TreeNode2> getTreeNodes() {
		return treeBuilder.collectNodes();
	}

	public void addCategory(String description, String parentId, CenterExploration exploration) {
		// setCommand and completeCommand bracket the change for the status reporter;
		// completeCommand is reached only when the category call returns normally.
		statusReporter.setCommand(ExplorationCommand.ADD_CUSTOM_CATEGORY);
		categoryManager.addCategory(description, parentId, exploration.getNodeIds(), exploration.getCenterNode());
		statusReporter.completeCommand();
	}

	public void editCategory(String categoryId,
							 @Nullable String description,
							 @Nullable String parentCategoryId,
	                         @Nullable CenterExploration exploration) {
		statusReporter.setCommand(ExplorationCommand.EDIT_CUSTOM_CATEGORY);
		categoryManager.editCategory(categoryId, description, parentCategoryId, exploration);
		statusReporter.completeCommand();
	}

	public void removeCategory(String categoryId) {
		statusReporter.setCommand(ExplorationCommand.REMOVE_CUSTOM_CATEGORY);
		categoryManager.removeCategory(categoryId);
		statusReporter.completeCommand();
	}

	public Category2 getCategory(String id) {
		return categoryManager.getCategory(id);
	}

	public Set<Category2> getCategories() {
		return categoryManager.getCategories();
	}

	public Exploration getExplorationForPredecessor(PredecessorQueryGraph query, int limit) {
		return buildPredecessorExploration(query, limit);
	}

	public CenterExploration getCenterForGraph(QueryGraph graph, int limit) {
		// The cache works on group trees, so the graph is converted first.
		GroupTreeNode tree = GroupTreeBuilder.build(graph);
		return cache.getCenter(tree, limit);
	}

	/**
	 * Builds the exploration for a {@link PredecessorQueryGraph}.
	 *
	 * @param graph The predecessor query graph.
	 * @param limit Limit of the exploration.
	 */
	public Exploration buildPredecessorExploration(PredecessorQueryGraph graph, int limit) {
		GroupTreeNode tree = GroupTreeBuilder.build(graph);
		return cache.getCenterWithPredecessor(tree, limit);
	}

	public CenterExploration getCenterForTree(GroupTreeNode tree, int limit) {
		return cache.getCenter(tree, limit);
	}

	private CenterExploration resolveQuery(Query query, int limit) {
		QueryCompiler compiler = new QueryCompiler();
		// The compiled graph's runtime type picks the path: predecessor graphs go to the
		// predecessor exploration and all other graphs to the plain center.
		QueryGraph graph = compiler.compileQuery(query);

		if (graph instanceof PredecessorQueryGraph) {
			return getExplorationForPredecessor((PredecessorQueryGraph) graph, limit);
		} else {
			return getCenterForGraph(graph, limit);
		}
	}

	/**
	 * Explores the relations of a given resource with the language filtered explorer.
	 *
	 * @param iri              The resource to explore, as an IRI.
	 * @param filterProperties Optional set of property IRIs passed to the explorer.
	 * @param limit            Passed on to the explorer.
	 * @return The result of the exploration.
	 */
	public TableEntry exploreResource(String iri, @Nullable Set<String> filterProperties, boolean limit) {
		// The lock is held for the whole lookup, so setLanguageFilter cannot swap the explorer in
		// the middle of the call.
		synchronized (lock) {
			return filteredExplorer.exploreBySubject(iri, filterProperties, limit);
		}
	}

	public Optional<TreeSet<String>> getLabels(String iri) {
		// Reads all rdfs:label values through describeProperty, then keeps those allowed by the
		// current languageFilter field.
		return describeProperty(iri, "http://www.w3.org/2000/01/rdf-schema#label").getLabelsForFilter(languageFilter);
	}

	public Optional<TreeSet<String>> getComments(String iri) {
		return describeProperty(iri, "http://www.w3.org/2000/01/rdf-schema#comment").getLabelsForFilter(languageFilter);
	}

	public Optional<TreeSet<String>> getValues(String iri, String property, @Nullable LanguageFilter languageFilter) {
		return describeProperty(iri, property).getLabelsForFilter(languageFilter);
	}

	public Optional<String> getFirstValue(String iri, List<String> properties, @Nullable LanguageFilter languageFilter) {
		// The stream is lazy, so properties are tried in list order and the search stops at the
		// first one that yields a string.
		return properties.stream()
				.map(prop -> getFirstString(iri, prop, languageFilter))
				.flatMap(Optional::stream)
				.findFirst();
	}

	public Optional<String> getFirstString(String iri, String property, @Nullable LanguageFilter languageFilter) {
		Optional<TreeSet<String>> strings = getValues(iri, property, languageFilter);
		if (strings.isPresent()) {
			// Takes the first string in TreeSet order and reduces it to its lexical form. A value
			// without a language tag is already plain (ResourceExplorer unquotes it).
			String first = strings.get().iterator().next();
			return Optional.of(first.startsWith("\"") ? LiteralConverter.getLexicalForm(first) : first);
		} else {
			return Optional.empty();
		}
	}

	public ResourceWithLabels describeProperty(String iri, String property) {
		// Uses the unfiltered explorer with only the requested property and limit true; the
		// language selection happens later, in getLabelsForFilter.
		TableEntry result = unfilteredExplorer.exploreBySubject(iri, Set.of(property), true);
		ResourceWithLabels resWithLabels = new ResourceWithLabels(iri, property);
		// When no properties are found, the result is a ResourceWithLabels with no labels.
		if (result.getPropertyToObjectListMap().isEmpty())
			return resWithLabels;
		for (var obj : result.getPropertyToObjectListMap().get(property)) {
			// Values without a language tag are stored under a null language.
			String lang = LiteralConverter.getLanguageTag(obj.toString()).orElse(null);
			resWithLabels.addLabel(lang, obj.toString());
		}
		return resWithLabels;
	}

	public List<TableEntry> exploreAll(Collection<String> iris, @Nullable Set<String> filterProperties,
	                                   boolean limit) {
		// The whole batch runs under one lock, so every entry comes from the same filtered
		// explorer; toList returns an unmodifiable list.
		synchronized (lock) {
			return iris.stream()
					.map(iri -> filteredExplorer.exploreBySubject(iri, filterProperties, limit))
					.toList();
		}
	}

	public String getName() {
		return name;
	}

	public CtcIndices getCtcIndices() {
		return ctcIndices;
	}

	public ExplorationService getExplorationService() {
		return explorationService;
	}

	public PvIndices getPvIndices() {
		return pvIndices;
	}

	public ExplorationStore getStore() {
		return store;
	}

	public AbstractHierarchy getClassHierarchy() {
		return classHierarchy;
	}

	public PropertyIndex getPropertyIndex() {
		return propertyIndex;
	}

	public ClassHierarchy getPropertyHierarchy() {
		return propertyHierarchy;
	}

	public CompactDictionary getDictionary() {
		return dictionary;
	}

	public CtcRepresentativeIndex getCtcRepresentativeIndex() {
		return ctcRepresentativeIndex;
	}

	public boolean isExtended() {
		return extended;
	}

	public void setExtended(boolean extended) {
		this.extended = extended;
	}

	public LanguageFilter getLanguageFilter() {
		return languageFilter;
	}

	public void setLanguageFilter(LanguageFilter languageFilter) {
		synchronized (lock) {
			this.languageFilter = languageFilter;
			// A new explorer is built on each call, from the same parts as init's unfiltered one
			// but with this filter; null is accepted here too.
			this.filteredExplorer = new ResourceExplorer(dictionary,
				store.getClassRepresentativeIndex(),
				new AdaptiveFilterResolver(pvIndices, ctcIndices, propertyIndex, categoryManager, store.getStringLiteralSortingIndex(), store.getRdfCollectionIndex()),
				new ConnectionFinder(ctcIndices, settings::getTripleRole),
				store.getStringLiteralSortingIndex(),
				store.getRdfCollectionIndex(),
				this.languageFilter);
		}
	}

	public ExplorationSettings getSettings() {
		return settings;
	}

	public void setRdfVocabulary(boolean exclude) {
		applyIriSetFilter(exclude, RdfVocabulary.RDF_IRIS);
	}

	public void setRdfsClassFilter(boolean exclude) {
		classHierarchy.getNodeByName("http://www.w3.org/2000/01/rdf-schema#Class", dictionary);
		// Collects the strings of the matching ids of the rdfs:Class node
		UnifiedSet<String> ids = new UnifiedSet<>();
		// Only ids that the dictionary reports as blank nodes are collected, as their object
		// strings.
		classHierarchy.getNodeByName("http://www.w3.org/2000/01/rdf-schema#Class", dictionary).forEach(l -> {
			if (dictionary.isBlankNode(l)) {
				ids.add(dictionary.getObjectString(l).toString());
			}
		});
		applyIriSetFilter(exclude, ids);
	}

	public void setOwlVocabulary(boolean exclude) {
		applyIriSetFilter(exclude, RdfVocabulary.OWL_IRIS);
	}

	public void setStatementAndAxiomFilter(boolean exclude) {
		applyIriSetFilter(exclude, Set.of(
				"http://www.w3.org/1999/02/22-rdf-syntax-ns#Statement",
				"http://www.w3.org/2002/07/owl#Axiom"
		));
	}

	private void applyIriSetFilter(boolean exclude, Set<String> iris) {
		synchronized (lock) {
			// With exclude false, the given IRIs are removed from the current selection; with
			// exclude true, they are added to it. Example: a selection of {A, B} with iris {B, C}
			// gives {A} or {A, B, C}. Either way setIris rebuilds both index groups and idSet.
			if (!exclude) {
				setIris(
						ctcIndices.getIris().stream()
								.map(Object::toString)
								.filter(s -> !iris.contains(s))
								.collect(Collectors.toCollection(ArrayList::new))
				);
			} else {
				Set<String> s = ctcIndices.getIris().stream().map(Object::toString).collect(Collectors.toCollection(UnifiedSet::new));
				s.addAll(iris);
				setIris(new ArrayList<>(s));
			}
		}
	}

	public void setQueryStrategy(QueryStrategy strategy) {
		// The service is rebuilt after the setting changes, so later explorations use the new
		// scope.
		settings.setIndexScope(strategy);
		rebuildExplorationService();
	}
}

/*
 * Turns a query reference (a concept or a single object) and its edges into a store query tree. It
 * first picks a center class, then turns category clauses, relation categories, property filters
 * and object selections into per-node constraint sets, and links each neighbour through a
 * Connection. createQuery and createPredecessorQuery both run transformGroup first and only then
 * hand the center or predecessor, plus the gathered constraints, to the QueryTreeBuilder. A nested
 * concept target is handled by a child builder that shares this builder's tree builder and
 * constraint map, so the whole tree builds up in one place. Constraints gather in
 * constraintsByNode while edges are walked, so edges can still add to the center after it is
 * created.
 */
package de.cybenix.semspect.server.backend.rdf.store;

import de.cybenix.index2.ResourceClassIndex;
import de.cybenix.graph.model.triple.TripleComponent;
import de.cybenix.graph.ontology.ClassMembers;
import de.cybenix.graph.ontology.Ontology;
import de.cybenix.semspect.server.core.exception.ConfigurationException;
import de.cybenix.semspect.server.core.service.query.category.CategoryService;
import de.cybenix.semspect.server.core.service.query.dossier.DossierPresenter;
import de.cybenix.semspect.server.core.model.Category;
import de.cybenix.semspect.server.core.model.SemspectObject;
import de.cybenix.semspect.server.core.model.Direction;
import de.cybenix.semspect.server.core.model.ExtendedCategory;
import de.cybenix.semspect.server.core.model.description.CategoryRef;
import de.cybenix.semspect.server.core.model.description.Clause;
import de.cybenix.semspect.server.core.model.description.ObjectProperty;
import de.cybenix.semspect.server.core.model.query.ConceptRef;
import de.cybenix.semspect.server.core.model.query.Edge;
import de.cybenix.semspect.server.core.model.query.ObjectRef;
import de.cybenix.semspect.server.core.model.query.QueryRef;
import de.cybenix.semspect.server.core.model.dossier.definition.ConnectionDossierPropertyId;
import de.cybenix.semspect.server.core.model.selection.SemspectSelection;
import de.cybenix.semspect.server.core.model.propertyfilter.PropertyFilter;
import de.cybenix.semspect.store.query.constraint.Alternatives;
import de.cybenix.semspect.store.query.constraint.Change;
import de.cybenix.semspect.store.query.constraint.ConstraintSet;
import de.cybenix.semspect.store.query.constraint.StatementUpdate;
import de.cybenix.semspect.store.query.constraint.ValueConstraint;
import de.cybenix.semspect.store.query.tree.FilterConstraint;
import de.cybenix.semspect.store.query.tree.GraphQuery;
import de.cybenix.semspect.store.query.tree.QueryTreeBuilder;
import de.cybenix.semspect.store.query.tree.SelectQuery;
import de.cybenix.semspect.store.query.tree.connection.Connection;
import de.cybenix.semspect.store.query.tree.connection.ConnectionBuilder;
import de.cybenix.semspect.store.query.tree.node.QueryNode;
import de.cybenix.semspect.store.exploration.ExplorationManager;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.Set;
import java.util.stream.Collectors;

import org.apache.commons.lang3.tuple.Pair;
import org.tinylog.Logger;

/**
 * Creates query trees in semspect-store format starting from a query reference.
 */
public class QueryBuilder {

	protected final CategoryService nodeResolver;
	protected final DossierPresenter filterContext;
	/**
	 * The reference being translated; transformGroup reads its clauses, filters, selection and
	 * edges.
	 */
	protected final QueryRef dossierNode;
	protected QueryNode centerNode;
	/**
	 * Set by resolveCenterIri in transformGroup. transformConjunction reads it to leave the center
	 * category out of the type constraints.
	 */
	protected String centerIri;
	/**
	 * selectedRelation and predecessorNode stay null until transformEdge meets an edge of this
	 * builder's own reference that is marked as predecessor.
	 */
	protected Connection selectedRelation;
	protected QueryNode predecessorNode = null;
	protected ExplorationManager store;
	protected QueryTreeBuilder queryBuilder;
	/**
	 * Shared with child builders through the protected constructor, so constraints from nested
	 * targets land in the same map.
	 */
	protected final Map<QueryNode, ConstraintSet> constraintsByNode;

	public QueryBuilder(ExplorationManager store, CategoryService nodeResolver, DossierPresenter filterContext, QueryRef dossierNode) {
		this.store = store;
		this.nodeResolver = nodeResolver;
		this.filterContext = filterContext;
		this.dossierNode = dossierNode;
		this.queryBuilder = new QueryTreeBuilder();
		this.constraintsByNode = new HashMap<>();
	}

	/**
	 * Used for nested concept targets: reusing the parent's tree builder and constraint map adds
	 * the child's nodes and constraints to the same tree.
	 */
	protected QueryBuilder(ExplorationManager store, CategoryService nodeResolver, DossierPresenter filterContext, QueryRef dossierNode,
		QueryTreeBuilder queryBuilder, Map<QueryNode, ConstraintSet> constraintsByNode) {

		this.store = store;
		this.nodeResolver = nodeResolver;
		this.filterContext = filterContext;
		this.dossierNode = dossierNode;
		this.queryBuilder = queryBuilder;
		this.constraintsByNode = constraintsByNode;
	}

	/**
	 * Builds a select query from the node tree
	 */
	public SelectQuery createQuery() {
		// transformGroup fills centerNode and constraintsByNode, so it has to run before
		// setCenter.
		transformGroup();
		queryBuilder.setCenter(centerNode);
		// Constraints are pushed only after the walk, so constraints added to the center by later
		// edges are included too.
		constraintsByNode.forEach((node,constraints) -> queryBuilder.addConstraints(node, constraints));
		return queryBuilder.buildSelectQuery();
	}

	/**
	 * Creates a query for retrieving the nodes and connecting edges from the center node
	 * to its marked predecessor.
	 */
	public GraphQuery createPredecessorQuery() {
		transformGroup();

		// Stays null unless an edge of this reference is marked as predecessor.
		if (predecessorNode == null) {
			throw new IllegalStateException("No predecessor has been defined in the given query tree.");
		}

		queryBuilder.setPredecessor(centerNode, predecessorNode, selectedRelation);
		constraintsByNode.forEach((node, constraints) -> queryBuilder.addConstraints(node, constraints));

		return queryBuilder.buildGraphQuery();
	}

	protected QueryNode transformGroup() {
			// This comes first because collectCenterConstraints, through transformConjunction,
			// compares category IRIs against centerIri.
			centerIri = resolveCenterIri(dossierNode);
			Logger.debug("Transforming group description to center."
				+ String.format("Center Class IRI: %s", centerIri));

			// Add all query clauses
			ConstraintSet centerConstraints = collectCenterConstraints();

			centerNode = new QueryNode();
			queryBuilder.addNode(centerNode, centerIri);

			// Add filters for this node
			if (!centerConstraints.getChanges().isEmpty()) {
				// Skipped when there are no changes, for example for an object reference, so no
				// empty entry is created; edges may still add one later through addConstraint.
				addConstraints(centerNode, centerConstraints);
			}

			Logger.debug("Transforming predecessors...");

			// Each edge adds its target node and one connection to the shared tree, and may add
			// constraints to the center.
			dossierNode.getEdges()
				.forEach(this::transformEdge);

			return centerNode;
	}

	protected ConstraintSet collectCenterConstraints() {
		List<Change> constraintChanges = new ArrayList<>();
		// Only concepts contribute constraints here; an object reference gives an empty set.
		if (dossierNode.isConcept()) {
			ConceptRef conceptRef = (ConceptRef) dossierNode;
			ConstraintSet propertyConstraints = transformObjectProperty(conceptRef.getObjectProperty());
			constraintChanges.addAll(propertyConstraints.getChanges());

			PropertyFilter filter = conceptRef.getPropertyFilter();
			new FilterQueryBuilder(filterContext).buildFilter(filter)
				.ifPresent(filterConstraints -> constraintChanges.addAll(filterConstraints.getChanges()));
			SemspectSelection selection = conceptRef.getSelection();
			// All selected object IRIs go into one ValueConstraint, wrapped in Alternatives, which
			// limits the center to those resources.
			if (!conceptRef.getSelection().isEmpty()) {
				Set<String> uris = selection.getSemspectObjectSelection().getObjects().stream()
					.map(SemspectObject::getIri)
					.collect(Collectors.toSet());
				constraintChanges.add(new Alternatives(new ValueConstraint(uris, false)));
			}
		}

		return new ConstraintSet(constraintChanges);
	}

	protected ConstraintSet transformObjectProperty(ObjectProperty op) {
		CategoryRef categoryRef = op.getCategoryRef();
		// The conjunction's change list is reused and extended. Each relation category then
		// becomes its own Alternatives holding a StatementUpdate flagged true.
		List<Change> changes = transformConjunction(categoryRef).getChanges();

		op
			.getRelationRef()
			.getCategories()
			.stream()
			.map(c -> new StatementUpdate(nodeResolver.resolve(c).getResource().getIri(), true))
			.forEach(s -> changes.add(new Alternatives(s)));

		return new ConstraintSet(changes);
	}

	/**
	 * Converts the clauses of the conjunction into alternative type constraints
	 */
	protected ConstraintSet transformConjunction(CategoryRef ref) {
		ConstraintSet changes = new ConstraintSet();
		int size = ref.getConjunction().size();
		// Each clause becomes one Alternatives of its category IRIs, so categories inside a clause
		// are alternatives and clauses add up.
		for (Clause clause : ref.getConjunction().getClauses()) {
			List<Change> alternatives = new ArrayList<>(size);
			for (Category category : clause.getCategories()) {
				String uri = nodeResolver.resolve(category).getResource().getIri();
				// Example: with center C, clause {A, C, B} gives only A, since the loop stops at C
				// and B is never reached. Clause {C} gives nothing.
				if (!uri.equals(centerIri)) {
					alternatives.add(new StatementUpdate(uri, false));
				} else {
					// Stop at the center category
					break;
				}
			}
			// An empty clause, or one that starts with the center, adds no Alternatives at all.
			if (!alternatives.isEmpty()) {
				Alternatives a = new Alternatives(alternatives);
				changes.addAlternatives(a);
			}
		}
		return changes;
	}

	/**
	 * Add an edge with target node to the center node
	 */
	protected void transformEdge(Edge edge) {
		QueryRef target = edge.getTarget();
		String propertyIri = ModelConverter.toPropertyIri(edge.getRelation());
		QueryNode targetQueryNode;
		// A concept target gets its own child builder. Its transformGroup gives the target's node
		// and also adds that target's own edges recursively.
		if (target.isConcept()) {
			// Build a sub tree for the predecessor
			QueryBuilder predecessorQueryBuilder =
				new QueryBuilder(this.store, this.nodeResolver, this.filterContext, target, queryBuilder, constraintsByNode);
			targetQueryNode = predecessorQueryBuilder.transformGroup();

		} else if (target.isObject()) {
			// An object target becomes a node limited to that one IRI.
			targetQueryNode = transformObjectNode((ObjectRef) target);

		} else {
			throw new IllegalArgumentException("Is neither group nor object node.");
		}

		// Add filters for the predecessor relation edge (if present)
		ConstraintSet edgeFilterConstraints = filterFor(edge.getPropertyFilter(), ConnectionDossierPropertyId.Target.RELATION)
			.orElse(null);

		// Concatenate the nodes
		Direction direction = edge.getDirection();
		ConnectionBuilder builder;
		// INCOMING passes the center first. OUTGOING and BIDIRECTIONAL pass the target first, and
		// BIDIRECTIONAL also sets the bidirectional flag.
		switch (direction) {
			case INCOMING:
				builder = new ConnectionBuilder(centerNode, propertyIri, targetQueryNode);
				break;
			case OUTGOING:
				builder = new ConnectionBuilder(targetQueryNode, propertyIri, centerNode);
				break;
			case BIDIRECTIONAL:
				builder = new ConnectionBuilder(targetQueryNode, propertyIri, centerNode).bidirectional(true);
				break;
			default:
				throw new ConfigurationException("Unknown direction " + direction);
		}
		// edgeFilterConstraints is null when the filter has no RELATION part. The RIGHT_OBJECT and
		// LEFT_OBJECT parts read next go onto the center and target nodes, matching CENTER and
		// PREDECESSOR in ModelConverter.toRelationSide.
		builder.setConstraints(edgeFilterConstraints);

		// Add filters for the center (if present)
		filterFor(edge.getPropertyFilter(), ConnectionDossierPropertyId.Target.RIGHT_OBJECT)
			.ifPresent(cs -> cs.getChanges().forEach(change -> addConstraint(centerNode, change)));
		// Add filters for the target of the edge (if present)
		filterFor(edge.getPropertyFilter(), ConnectionDossierPropertyId.Target.LEFT_OBJECT)
			.ifPresent(cs -> cs.getChanges().forEach(change -> addConstraint(targetQueryNode, change)));

		// Add count filters
		for (FilterConstraint f : createFilterConstraints(this.dossierNode)) {
			// Count filters come from this builder's own reference and not from the edge, so every
			// edge of the same center gets the same count filters.
			builder.addFilterConstraint(f);
		}

		// If more than one edge is marked as predecessor, the last one processed sets
		// selectedRelation and predecessorNode.
		Connection connection = builder.build();

		// Mark this as the predecessor
		if (edge.isPredecessor()) {
			this.selectedRelation = connection;
			this.predecessorNode = targetQueryNode;
		}

		// Add the sub tree to the main tree
		queryBuilder.addConnection(connection);
	}

	/**
	 * Gives an empty list for object references, since only ConceptRef carries a property filter
	 * here.
	 */
	private List<FilterConstraint> createFilterConstraints(QueryRef dossierNode) {
		if (dossierNode.isConcept()) {
			ConceptRef conceptRef = (ConceptRef) dossierNode;
			CountFilterQueryBuilder builder = new CountFilterQueryBuilder(filterContext);
			return builder.buildCountFilters(conceptRef.getPropertyFilter());
		}
		return Collections.emptyList();
	}


	/**
	 * Get the filters for the given target
	 * @param filter The filter description tree
	 * @param target The part of the connection the filters apply to
	 * @return Constraints if filters are present for the given target
	 */
	private Optional<ConstraintSet> filterFor(PropertyFilter filter, ConnectionDossierPropertyId.Target target) {
		// A new TargetFilterQueryBuilder is made on each call, so each target reads its own part
		// of the same filter tree.
		return new TargetFilterQueryBuilder(filterContext, target).buildFilter(filter);
	}

    /**
     * Create a query for a single object.
     * Step 1: search for the class of the object that has the fewest instances, i.e. is the most specific
     * Step 2: query for an instance with an IRI constraint
     */
	protected QueryNode transformObjectNode(ObjectRef node) {
        String centerDescriptionIri = node.getObject().getIri();

		// The class comes from findMostSelectiveResource on this single IRI, so the node is typed
		// with its smallest class.
		String nodeClassIri = resolveCenterIri(node);
		Change centerTypeChange = new StatementUpdate(nodeClassIri, false);
		Change iriChange = new ValueConstraint(Set.of(centerDescriptionIri), false);
		// Both the IRI match and the class type are stored in constraintsByNode and pushed into
		// the tree at build time.
		ConstraintSet set = new ConstraintSet(iriChange, centerTypeChange);
        QueryNode n = new QueryNode();
		queryBuilder.addNode(n, nodeClassIri);
        addConstraints(n, set);
        return n;
    }

	private void addConstraints(QueryNode node, ConstraintSet set) {
		// The first call for a node creates its set; later calls add changes to it, so constraints
		// from the group, the edges and the filters all merge.
		ConstraintSet constraints = constraintsByNode.computeIfAbsent(node, n -> new ConstraintSet());
		set.getChanges().forEach(constraints::addChange);
	}

	private void addConstraint(QueryNode node, Change change) {
		ConstraintSet constraints = constraintsByNode.computeIfAbsent(node, n -> new ConstraintSet());
		constraints.addChange(change);
	}

	/**
	 * Find a category that has a small extension and can therefore be filtered for.
	 */
	protected String resolveCenterIri(QueryRef queryRef) {
		if (queryRef instanceof ConceptRef) {

			ConceptRef conceptRef = (ConceptRef) queryRef;

			CategoryRef categoryRef = conceptRef.getObjectProperty().getCategoryRef();
			// With no categories, the class is taken from the selected objects. An empty selection
			// has no shared class, so findMostSelectiveResource fails on it.
			if (categoryRef.getCategories().isEmpty()) {

				// No categories: derive the class from the selected objects

				return findMostSelectiveResource(conceptRef.getSelection()
					.getSemspectObjectSelection()
					.getObjects()
					.stream()
					.map(SemspectObject::getIri)
					.collect(Collectors.toSet()
					)
				);
			}

			// The chosen category is resolved to an IRI, which is also the center's type in the
			// tree.
			Category category = selectCenterNode(categoryRef);
			String categoryIri = nodeResolver.resolve(category).getResource().getIri();

			if (category instanceof ExtendedCategory) {
				// For an ExtendedCategory, the first class id of the custom category's definition
				// is used; the dictionary turns that id back into an IRI. A definition with no
				// class ids throws NoSuchElementException.
				long uri = store.getCustomCategory(categoryIri).getDefinition().getClassIds().iterator().next();
				categoryIri = store.getDictionary().getValue(uri).toString();
			}

			return categoryIri;
		} else if (queryRef instanceof ObjectRef) {

			ObjectRef objectRef = (ObjectRef) queryRef;
			String centerDescriptionIri = objectRef.getObject().getIri();
			return findMostSelectiveResource(Set.of(centerDescriptionIri));

		} else {
			throw new IllegalStateException("Class not supported: " + queryRef.getClass());
		}
	}

	/**
	 * Select a center class node among the concept categories in the given conjunction.
	 * The selection method chooses the class that has the fewest instances and therefore
	 * is the most specific.
	 */
	private Category selectCenterNode(CategoryRef categoryRef) {
		Ontology ontology = ((ExplorationManager) store).getOntology();
		// Only single-category clauses are candidates, since a multi-category clause does not fix
		// one class. The one with the fewest members wins, and a class with no ClassMembers ranks
		// last as Integer.MAX_VALUE. If there is no single-category clause, orElseThrow fails.
		return categoryRef
			.getConjunction()
			.getClauses()
			.stream()
			.filter((clause) -> clause.size() == 1)
			.flatMap(Clause::streamCategories)
			.min(Comparator.comparing(c -> {
				ClassMembers classMembers = ontology.getClassMembers(
					nodeResolver.resolve(c)
						.getResource().getIri(),
					((ExplorationManager) store).getDictionary());
				if (classMembers == null) {
					return Integer.MAX_VALUE;
				} else {
					return classMembers.size();
				}
			}))
			.orElseThrow();
	}

	/**
	 * Find the most specific class among the classes of the given resources.
	 * The most specific class is the class that has the fewest instances and
	 * should be queried for.
	 */
	private String findMostSelectiveResource(Set<String> uris) {
		Ontology ontology = ((ExplorationManager) store).getOntology();

		ResourceClassIndex classIndex = ((ExplorationManager) store).getStore().getResourceClassIndex();

		// Each IRI is looked up as a SUBJECT id, then turned into its classmates and then into its
		// class-id set. The list is built eagerly so the first set can serve as the starting point
		// for the intersection.
		Iterator<Set<Long>> classIds = uris
			.stream()
			.map(uri -> ((ExplorationManager) store).getDictionary().getId((CharSequence) uri, TripleComponent.SUBJECT))
			.map(classIndex::getClassmates)
			.map(ontology::getClasses)
			.collect(Collectors.toList())
			.iterator();

		// An empty uris set makes next() throw NoSuchElementException. Otherwise retainAll narrows
		// the first set to the classes that all the resources share.
		Set<Long> sharedClasses = classIds.next();
		while (classIds.hasNext()) {
			sharedClasses.retainAll(classIds.next());
		}

		// Example: shared classes {2, 3} with 50 and 10 instances give class 3. If no class is
		// shared, orElseThrow fails.
		long mostSelectiveClassId = sharedClasses
				.stream()
				.map(id -> Pair.of(id, ontology.getInstances(id).size()))
				.sorted(Comparator.comparingInt(Pair::getValue))
				.map(Pair::getKey)
				.findFirst()
				.orElseThrow();

		return store.getDictionary().getValue(mostSelectiveClassId).toString();
	}

}

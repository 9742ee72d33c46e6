/*
 * Answers path queries for connection dossiers, where each row is one connection from a
 * predecessor (left object) to a center node (right object) through a relation. findDossiers
 * explores the predecessors of the path's origin node, gathers the requested properties for each
 * target, and asks the exploration for one page of rows, optionally ordered. It then turns each
 * row into a DossierColumn. describe builds SPARQL text for the same query instead of running it.
 * The helper visitors OrderByComponentBuilder and PropertyIriResolver get this object as their
 * owner and read its propertyStore.
 */
package de.cybenix.semspect.server.backend.rdf.service;

import de.cybenix.rdf.NodeRole;
import de.cybenix.semspect.server.backend.rdf.DatabaseContext;
import de.cybenix.semspect.server.backend.rdf.filter.FilterConverters;
import de.cybenix.semspect.server.backend.rdf.connection.ConnectionSparqlBuilder;
import de.cybenix.semspect.server.backend.rdf.connection.SparqlBuilder;
import de.cybenix.semspect.server.core.error.ServerError;
import de.cybenix.semspect.server.core.model.dossier.DossierColumn;
import de.cybenix.semspect.server.core.model.dossier.OrderByDirection;
import de.cybenix.semspect.server.core.model.dossier.definition.ConnectionDossierPropertyId;
import de.cybenix.semspect.server.core.model.dossier.definition.ConnectionDossierPropertyId.Target;
import de.cybenix.semspect.server.core.model.dossier.definition.DossierEntry;
import de.cybenix.semspect.server.core.model.dossier.definition.DossierProperty;
import de.cybenix.semspect.server.core.model.dossier.definition.DossierPropertyDescriptor;
import de.cybenix.semspect.server.core.model.graph.Edge;
import de.cybenix.semspect.server.core.model.query.PathQuery;
import de.cybenix.semspect.server.core.dossierbuilder.ConnectionLookup;
import de.cybenix.semspect.server.core.dossierbuilder.DossierPropertyStore;
import de.cybenix.semspect.server.core.storage.layered.CategoryLabeler;
import de.cybenix.semspect.server.core.relationgraph.RelationGraph;
import de.cybenix.semspect.store.exploration.ExplorationManager;
import de.cybenix.semspect.store.exploration.traversal.Exploration;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Optional;
import java.util.Set;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import javax.annotation.Nullable;

public class ConnectionDossierQuery implements ConnectionLookup {

	private final DatabaseContext rdfBackend;

	/**
	 * Package-private so OrderByComponentBuilder and PropertyIriResolver can look up the target
	 * and value of connection property ids through their owner reference.
	 */
	final DossierPropertyStore propertyStore;

	private final CategoryLabeler categoryLabeler;

	private final RelationGraph relationGraph;

	/**
	 * Depth limit passed to each predecessor exploration started here.
	 */
	private final int maxDepth;

	ConnectionDossierQuery(DatabaseContext rdfBackend, DossierPropertyStore propertyStore,
			CategoryLabeler categoryLabeler, RelationGraph relationGraph, int maxDepth) {
		this.rdfBackend = rdfBackend;
		this.propertyStore = propertyStore;
		this.categoryLabeler = categoryLabeler;
		this.relationGraph = relationGraph;
		this.maxDepth = maxDepth;
	}

	public static ConnectionDossierQuery create(DatabaseContext rdfBackend, DossierPropertyStore propertyStore,
			CategoryLabeler categoryLabeler, RelationGraph relationGraph, int maxDepth) {
		return new ConnectionDossierQuery(rdfBackend, propertyStore, categoryLabeler, relationGraph, maxDepth);
	}

	@Override
	public Stream<DossierColumn> findDossiers(PathQuery query) {
		// Turns offset and limit into an inclusive row range: offset 20 with limit 10 gives from
		// 20 and to 29. Without a range, to is Integer.MAX_VALUE. Both long values are narrowed to
		// int by the casts.
		int from = (int) query.getOffset();
		int to = query.hasRange() ? (int) (from + query.getLimit() - 1) : Integer.MAX_VALUE;

		// Empty when the query has no order. Otherwise it holds the component, the property IRI
		// and the direction to sort by; resolveOrderBy throws ServerError for an order that is not
		// among the definitions or that lacks a direction.
		Optional<RelationTableComponent> componentOpt = resolveOrderBy(query);

		// ordering on the relation component falls back to a component that only carries the sort direction
		if (componentOpt.isPresent() && componentOpt.get().component.equals(NodeRole.RELATION)) {
			// The fallback has a null component and a null property, so queryFiltered receives
			// null for both but still receives the direction.
			RelationTableComponent fallback = new RelationTableComponent(componentOpt.get().direction);
			componentOpt = Optional.of(fallback);
		}

		Exploration exploration = RdfExplorationUtils.explorePredecessors(query.getPath().getOriginNode(),
				rdfBackend.getDefaultUserExploration(), categoryLabeler, propertyStore, maxDepth);

		// Each map goes from a property IRI to the requested dossier property. Definitions of
		// another target, or without an IRI, are left out by PropertyIriResolver.
		Map<String, DossierProperty> relationProperties = collectProperties(Target.RELATION, query);
		Map<String, DossierProperty> leftNodeProperties = collectProperties(Target.LEFT_OBJECT, query);
		Map<String, DossierProperty> rightNodeProperties = collectProperties(Target.RIGHT_OBJECT, query);

		// The individual-IRI marker is taken out of the node property sets because its value comes
		// from the row's resource IRI, not from stored properties; fillProperties supplies it
		// afterwards.
		var rows = exploration.queryFiltered(relationProperties.keySet(),
				// todo filter this?
				Set.of(),
				leftNodeProperties.keySet().stream().filter(this::isNotIndividualIri).collect(Collectors.toSet()),
				// todo filter this?
				Set.of(),
				rightNodeProperties.keySet().stream().filter(this::isNotIndividualIri).collect(Collectors.toSet()),

				componentOpt.map(c -> c.component).orElse(null), componentOpt.map(c -> c.property).orElse(null),
				componentOpt.map(c -> c.direction).orElse(null), false, from, to);

		// Each row becomes one column. It holds a direction and image URLs for the left node, the
		// right node and the relation (null when none resolves), followed by the requested
		// property values and the three identity entries.
		return rows.stream().map(row -> {
			DossierColumn column = new DossierColumn(FilterConverters.toDirection(row),
					rdfBackend.resolveImageUrl(row.getPredecessorValues().getResourceIRI()).orElse(null),
					rdfBackend.resolveImageUrl(row.getCenterValues().getResourceIRI()).orElse(null),
					rdfBackend.resolveImageUrl(row.getRelationValues().getResourceIRI()).orElse(null));

			// Right-object properties read the center values and left-object properties read the
			// predecessor values. The node IRI is passed so that an individual-IRI property yields
			// that IRI.
			fillProperties(row.getCenterValues().getResourceIRI(), rightNodeProperties, row.getCenterValues().getPropertyToObjectListMap(), column);
			fillProperties(row.getPredecessorValues().getResourceIRI(), leftNodeProperties, row.getPredecessorValues().getPropertyToObjectListMap(), column);
			// Relation properties are filled only when the row has statement annotations. No
			// individual IRI is given here, so an object-id property requested on the relation
			// makes fillProperties throw ServerError.
			row.getStatementAnnotationValues().ifPresent(relation -> fillProperties(null, relationProperties, relation.getPropertyToObjectListMap(), column));

			column.add(ConnectionDossierPropertyId.LEFT_OBJECT, row.getPredecessorValues().getResourceIRI());
			column.add(ConnectionDossierPropertyId.RIGHT_OBJECT, row.getCenterValues().getResourceIRI());
			// The relation is stored by its identifier in the relation graph rather than by its
			// raw IRI.
			column.add(ConnectionDossierPropertyId.RELATION,
					relationGraph.getByName(row.getRelationValues().getResourceIRI()).getIdentifier().asString());

			return column;
		});
	}

	/**
	 * Adds each requested property to the column. An ordinary IRI takes its value list from
	 * values, or an empty list when it is absent. The individual-IRI marker takes the single
	 * individualIri and throws ServerError when that is null.
	 */
	private void fillProperties(@Nullable String individualIri, Map<String, DossierProperty> properties,
			Map<String, List<Comparable<?>>> values, DossierColumn column) {
		properties.forEach((iri, property) -> {
			List<Comparable<?>> columnValues;

			if (isNotIndividualIri(iri)) {
				columnValues = values.getOrDefault(iri, List.of());
			} else {
				if (individualIri != null) {
					columnValues = List.of(individualIri);
				} else {
					throw new ServerError();
				}
			}

			column.addAll(property, columnValues);
		});
	}

	@Override
	public Long countDossiers(Edge edge, Set<DossierProperty> properties) {
		// Runs the same predecessor exploration as findDossiers, starting at the edge's origin
		// node, and returns the exploration's getMaxDepth value.
		Exploration exploration = RdfExplorationUtils.explorePredecessors(edge.getOriginNode(),
				rdfBackend.getDefaultUserExploration(), categoryLabeler, propertyStore, maxDepth);

		return exploration.getMaxDepth();
	}

	@Override
	public String describe(PathQuery query) {
		ExplorationManager exploration = rdfBackend.getDefaultUserExploration();

		exploration.getStore().checkState();

		DossierPropertyDescriptor orderBy = query.getOrderBy().orElse(null);
		OrderByDirection orderDirection = query.getOrderDirection().orElse(null);

		// Properties are deduplicated and sorted, so the builder sees each one once and in a fixed
		// order, whatever order the definitions came in.
		List<DossierProperty> finalProperties = query.getDefinitions().stream().map(DossierEntry::getProperty).distinct()
				.sorted().toList();

		// The builder gets the subclass-rewriting switch from the store configuration, plus
		// backend predicates that classify a property as data, functional, list or container.
		ConnectionSparqlBuilder builder = new ConnectionSparqlBuilder(categoryLabeler, propertyStore, query.getPath(),
				finalProperties, rdfBackend.getSemStoreConfiguration().getExploration().isEnableSubClassOfSPARQLRewriting(),
				rdfBackend::isDataProperty, rdfBackend::isFunctionalProperty,
				rdfBackend::isListProperty, rdfBackend::isContainerProperty);

		// Limit (only with a range) and offset are passed as given, not as the inclusive range used
		// by findDossiers.
		final String finalQuery = builder.buildQuery(query.hasRange() ? query.getLimit() : null, query.getOffset(), orderDirection, orderBy);
		return SparqlBuilder.normalizeQuery(finalQuery);
	}

	/**
	 * An absent order gives empty. The order property must equal one of the query's definitions
	 * and a direction must be present; otherwise ServerError is thrown. A fresh visitor then maps
	 * the property to a component.
	 */
	private Optional<RelationTableComponent> resolveOrderBy(PathQuery query) {
		if (query.getOrderBy().isEmpty()) {
			return Optional.empty();
		}

		// todo lots of class casting here, unify this
		DossierProperty orderBy = query.getOrderBy().get().getProperty();

		DossierProperty property = query.getDefinitions().stream().map(DossierEntry::getProperty)
				.filter(e -> Objects.equals(e, orderBy)).findFirst().orElseThrow(ServerError::new);

		OrderByDirection orderDirection = query.getOrderDirection().orElseThrow(ServerError::new);

		return property.accept(new OrderByComponentBuilder(this, FilterConverters.toOrderDirection(orderDirection)));
	}

	/**
	 * A later definition that resolves to the same IRI replaces the earlier one, because
	 * HashMap.put overwrites.
	 */
	private Map<String, DossierProperty> collectProperties(Target target, PathQuery query) {
		var resolver = new PropertyIriResolver(this, target);
		var result = new HashMap<String, DossierProperty>();

		for (DossierEntry selectRow : query.getDefinitions()) {
			DossierProperty property = selectRow.getProperty();

			property.accept(resolver).ifPresent(propertyIri -> {
				result.put(propertyIri, property);
			});
		}

		return result;
	}

	/**
	 * True for every IRI except the individual-IRI marker, which stands for the node's own IRI
	 * rather than a stored property.
	 */
	private boolean isNotIndividualIri(String propertyIri) {
		return !Objects.equals("http://www.semspect.de/individualIRI", propertyIri);
	}

}

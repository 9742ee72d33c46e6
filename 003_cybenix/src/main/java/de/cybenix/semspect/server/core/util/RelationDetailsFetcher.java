/*
 * Resolution uses double dispatch: resolve and rewrite call accept(this) on the item, and each
 * visit method routes back to the typed resolve or rewrite overload for that kind. Leaf properties
 * come back unchanged. A connection property id becomes a RewrittenConnectionPropertyId that
 * carries the nested property, resolved recursively. An object label property is replaced by a
 * property derived from a dossier spec built for the left or right node of the query's connection.
 * The mutable target field passes state from the connection id step to the label step. Items are
 * therefore resolved one after another on one instance, and a label is resolved correctly only
 * after its connection id. Filters are rebuilt with each property definition wrapped in a
 * DossierDefinitionDecorator that holds the resolved property.
 */
package de.cybenix.semspect.server.core.util;

import de.cybenix.semspect.server.core.exception.InternalException;
import de.cybenix.semspect.server.core.model.Visitable;
import de.cybenix.semspect.server.core.model.dossier.definition.ConnectionDossierPropertyId;
import de.cybenix.semspect.server.core.model.dossier.definition.ConnectionDossierPropertyId.Target;
import de.cybenix.semspect.server.core.model.dossier.definition.DossierProperty;
import de.cybenix.semspect.server.core.model.dossier.definition.DossierPropertyVisitor;
import de.cybenix.semspect.server.core.model.dossier.definition.EmptyProperty;
import de.cybenix.semspect.server.core.model.dossier.definition.MultiDossierProperty;
import de.cybenix.semspect.server.core.model.dossier.definition.ObjectIdProperty;
import de.cybenix.semspect.server.core.model.dossier.definition.ObjectLabelProperty;
import de.cybenix.semspect.server.core.model.dossier.definition.ObjectPredecessorCountProperty;
import de.cybenix.semspect.server.core.model.dossier.definition.PropertyDefinition;
import de.cybenix.semspect.server.core.model.dossier.definition.RewrittenConnectionPropertyId;
import de.cybenix.semspect.server.core.model.dossier.definition.TypeProperty;
import de.cybenix.semspect.server.core.model.dossier.query.DossierQuery;
import de.cybenix.semspect.server.core.model.dossierspec.DossierSpec;
import de.cybenix.semspect.server.core.model.node.Definition;
import de.cybenix.semspect.server.core.model.node.QueryNode;
import de.cybenix.semspect.server.core.model.node.TerminalNode;
import de.cybenix.semspect.server.core.model.propertyfilter.EmptyFilter;
import de.cybenix.semspect.server.core.model.propertyfilter.FilterGroup;
import de.cybenix.semspect.server.core.model.propertyfilter.FilterVisitor;
import de.cybenix.semspect.server.core.model.propertyfilter.GroupableFilter;
import de.cybenix.semspect.server.core.model.propertyfilter.MultiColumnFilter;
import de.cybenix.semspect.server.core.model.propertyfilter.PropertyFilter;
import de.cybenix.semspect.server.core.model.propertyfilter.PropertyFilterTerm;
import de.cybenix.semspect.server.core.model.term.CategoryClause;
import de.cybenix.semspect.server.core.impl.DossierDefinitionDecorator;
import de.cybenix.semspect.server.core.service.ordering.DossierFactory;
import de.cybenix.semspect.server.core.dossier.cache.ConnectionDossierBuilder;
import de.cybenix.semspect.server.core.service.registry.query.ConceptQuery;

import java.util.Collection;
import java.util.List;
import java.util.Set;
import java.util.stream.Collectors;

/**
 * Rewrites dossier properties and property filters. Connection property ids are replaced by rewritten ids whose nested
 * property is resolved as well; object label properties are resolved against the left or right node of the dossier
 * query, depending on the target of the last visited connection property id.
 */
public class RelationDetailsFetcher implements DossierPropertyVisitor, FilterVisitor {

	/**
	 * Supplies the connection whose left and right nodes object labels are resolved against.
	 */
	private final DossierQuery dossierContext;
	/**
	 * Builds the DossierSpec for a node, either from a clause alone or from a clause plus
	 * instances.
	 */
	private final DossierFactory settings;
	/**
	 * Looks up the instances of a terminal node's target.
	 */
	private final ConceptQuery objectResolver;
	/**
	 * Written only by resolve(ConnectionDossierPropertyId) and never reset, so it holds the target
	 * of the most recently resolved connection id. It is null until the first one.
	 */
	private Target target;
	/**
	 * Gives the target and the nested property for each connection property id.
	 */
	private final ConnectionDossierBuilder propertyResolver;

	public RelationDetailsFetcher(
			DossierQuery dossierContext,
			DossierFactory settings,
			ConceptQuery objectResolver,
			ConnectionDossierBuilder propertyResolver) {

		this.dossierContext = dossierContext;
		this.settings = settings;
		this.objectResolver = objectResolver;
		this.propertyResolver = propertyResolver;
	}

	/**
	 * Results are collected into a set, so properties that resolve to equal results merge into one
	 * and the input order is not kept.
	 */
	public Set<DossierProperty> resolveAll(Collection<DossierProperty> properties) {

		return properties.stream()
				.map(this::resolve)
				.collect(Collectors.toSet());
	}

	/**
	 * accept picks the visit method for the property's kind, which calls the matching overload
	 * below.
	 */
	public DossierProperty resolve(DossierProperty property) {
		return property.accept(this);
	}

	public DossierProperty resolve(EmptyProperty emptyProperty) {
		return emptyProperty;
	}

	public DossierProperty resolve(ObjectIdProperty objectId) {
		return objectId;
	}

	public DossierProperty resolve(ObjectPredecessorCountProperty predecessorCount) {
		return predecessorCount;
	}

	public DossierProperty resolve(TypeProperty typeProperty) {
		return typeProperty;
	}

	/**
	 * Requires a connection property id to have been resolved first on this instance, because that
	 * call sets target. Any target other than LEFT_OBJECT or RIGHT_OBJECT ends in
	 * InternalException.
	 */
	public DossierProperty resolve(ObjectLabelProperty objectLabelProperty) {

		// The node is chosen by the target of the last visited connection property id
		switch (target) {
			case LEFT_OBJECT:
				return resolveNode(dossierContext.getConnection().getLeftNode());
			case RIGHT_OBJECT:
				return resolveNode(dossierContext.getConnection().getRightNode());
			default:
				throw new InternalException();
		}
	}

	private DossierProperty resolveNode(QueryNode node) {

		DossierSpec spec;

		// A terminal node's spec combines CategoryClause.DEFAULT with the instances of its target.
		// Any other node is cast to Definition and its spec is built from its term's clause.
		if (node.isTerminal()) {

			TerminalNode terminal = node.castTo(TerminalNode.class);
			List instances = objectResolver.instancesOf(terminal.getTarget());
			spec = settings.create(CategoryClause.DEFAULT, instances);
		} else {
			Definition definition = node.castTo(Definition.class);
			spec = settings.create(definition.getTerm()
					.getClause());
		}

		// The spec becomes a single property through SetResultResolver: a value spec yields one
		// property, a set spec a MultiDossierProperty.
		return resolveGroup(spec);
	}

	private DossierProperty resolveGroup(DossierSpec<?> groupDefinition) {
		return new SetResultResolver(this).resolve(groupDefinition);
	}

	/**
	 * The visited object must itself be a DossierProperty; it is returned unchanged through the
	 * cast.
	 */
	public DossierProperty resolve(Visitable direction) {
		return (DossierProperty) direction;
	}

	public DossierProperty resolve(ConnectionDossierPropertyId connectionDossierPropertyId) {

		// target must be set before the nested property is accepted below, because a nested
		// ObjectLabelProperty reads it during that call. A nested connection id overwrites it for
		// the rest of the run.
		target = propertyResolver.getTarget(connectionDossierPropertyId);

		// The connection id and target are copied into the new id, while the nested property is
		// resolved recursively through accept(this).
		return new RewrittenConnectionPropertyId(
				connectionDossierPropertyId.getConnectionId(),
				propertyResolver.getTarget(connectionDossierPropertyId),
				propertyResolver.getProperty(connectionDossierPropertyId)
						.accept(this));
	}

	/**
	 * An id that is already rewritten is returned as is, so resolving it again does not rewrite it
	 * a second time.
	 */
	public DossierProperty resolve(RewrittenConnectionPropertyId rewritten) {
		return rewritten;
	}

	public DossierProperty resolve(MultiDossierProperty property) {

		// Each member is re-dispatched, which may update target along the way. The results go into
		// a set, so members that resolve to equal properties merge.
		Set<DossierProperty> rewritten = property.getProperties().stream()
				.map(p -> p.accept(this))
				.collect(Collectors.toSet());

		return new MultiDossierProperty(rewritten);
	}

	public PropertyFilter rewrite(PropertyFilter propertyFilter) {
		return propertyFilter.accept(this);
	}

	public PropertyFilter rewriteFilter(EmptyFilter emptyFilter) {
		return emptyFilter;
	}

	/**
	 * Each member is rewritten into a new group. castTo receives InternalException::new for the
	 * case where a rewritten member is not a GroupableFilter.
	 */
	public PropertyFilter rewriteFilterGroup(FilterGroup filterGroup) {

		FilterGroup newFilterGroup = new FilterGroup();

		filterGroup.stream()
				.map(this::rewrite)
				.map(p -> p.castTo(GroupableFilter.class, InternalException::new))
				.forEach(newFilterGroup::add);

		return newFilterGroup;
	}

	public PropertyFilterTerm rewriteDefinition(PropertyFilterTerm definition) {

		// Only the definition's property is resolved. The original definition is kept inside the
		// decorator, and the filter expression is reused unchanged.
		final PropertyDefinition property = definition.getDefinition();
		final DossierProperty rewrittenProperty = resolve(property.getProperty());
		final DossierDefinitionDecorator decorator = new DossierDefinitionDecorator(property, rewrittenProperty);

		return new PropertyFilterTerm(decorator, definition.getExpression());
	}

	public MultiColumnFilter rewriteOrderedFilter(MultiColumnFilter multiColumnFilter) {

		// Unlike property sets, the definitions stay in a list, so their order and any duplicates
		// are kept for the multi-column filter.
		List<PropertyDefinition> rewritten = multiColumnFilter.getDefinitions().stream()
				.map(o -> {
					final DossierProperty newProperty = o.getProperty().accept(this);
					return new DossierDefinitionDecorator(o, newProperty);
				})
				.collect(Collectors.toList());

		return new MultiColumnFilter(rewritten, multiColumnFilter.getExpression());
	}

	/* ------------------ Dispatching ------------------ */

	//property
	@Override
	public Object visitMultiProperty(MultiDossierProperty multiProperty) {
		// The property visit methods return Object and hand each kind to its typed resolve
		// overload.
		return resolve(multiProperty);
	}

	@Override
	public Object visitRewrittenConnectionPropertyId(RewrittenConnectionPropertyId rewrittenConnectionPropertyId) {
		return resolve(rewrittenConnectionPropertyId);
	}

	@Override
	public Object visitConnectionPropertyId(ConnectionDossierPropertyId connectionDossierPropertyId) {
		return resolve(connectionDossierPropertyId);
	}

	@Override
	public Object visitDirection(Visitable direction) {
		return resolve(direction);
	}

	@Override
	public Object visitObjectLabel(ObjectLabelProperty labelProperty) {
		return resolve(labelProperty);
	}

	@Override
	public Object visitType(TypeProperty p) {
		return resolve(p);
	}

	@Override
	public Object visitObjectPredecessorCount(ObjectPredecessorCountProperty predecessorCountProperty) {
		return resolve(predecessorCountProperty);
	}

	@Override
	public Object visitObjectId(ObjectIdProperty objectId) {
		return resolve(objectId);
	}

	@Override
	public Object visitEmptyProperty(EmptyProperty emptyProperty) {
		return resolve(emptyProperty);
	}

	@Override
	public Object visitProperty(DossierProperty dossierProperty) {
		// The general DossierProperty case dispatches again through resolve(DossierProperty) and
		// accept.
		return resolve(dossierProperty);
	}

	//filter
	@Override
	public Object visitMultiColumnFilter(MultiColumnFilter multiColumnFilter) {
		// The filter visit methods route each filter kind to its rewrite method.
		return rewriteOrderedFilter(multiColumnFilter);
	}

	@Override
	public Object visitFilterTerm(PropertyFilterTerm propertyFilterTerm) {
		return rewriteDefinition(propertyFilterTerm);
	}

	@Override
	public Object visitFilterGroup(FilterGroup filterGroup) {
		return rewriteFilterGroup(filterGroup);
	}

	@Override
	public Object visitEmptyFilter(EmptyFilter emptyFilter) {
		return rewriteFilter(emptyFilter);
	}

	@Override
	public Object visitFilter(PropertyFilter propertyFilter) {
		// The general PropertyFilter case dispatches again through rewrite and accept.
		return rewrite(propertyFilter);
	}
}

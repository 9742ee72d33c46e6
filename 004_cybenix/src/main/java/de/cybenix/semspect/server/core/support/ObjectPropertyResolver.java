/*
 * Rewrites dossier properties and property filters so that connection properties refer to concrete
 * values. Leaf properties pass through unchanged, and a connection id becomes a
 * RewrittenConnectionPropertyId whose value is resolved recursively. An object label inside that
 * value becomes a view of the left or right object of the dossier's target relation, built through
 * ViewFactory and ValueResolver. Filters are walked the same way, taking value definitions from
 * the definition store's columns for rewritten left- or right-object connections. The target of
 * the connection being resolved lives in a mutable field, so results depend on the order in which
 * one instance visits ids and labels.
 */
package de.cybenix.semspect.server.core.support;

import de.cybenix.semspect.server.core.error.ServerError;
import de.cybenix.semspect.server.core.dossierbuilder.DefinitionStore;
import de.cybenix.semspect.server.core.dossierbuilder.DossierPropertyStore;
import de.cybenix.semspect.server.core.identity.DossierDefinitionDecorator;
import de.cybenix.semspect.server.core.model.Dossier;
import de.cybenix.semspect.server.core.model.selection.Conjunction;
import de.cybenix.semspect.server.core.model.selection.SelectionCollection;
import de.cybenix.semspect.server.core.model.selection.Selections;
import de.cybenix.semspect.server.core.model.dossier.definition.ConnectionDossierPropertyId;
import de.cybenix.semspect.server.core.model.dossier.definition.ConnectionDossierPropertyId.Target;
import de.cybenix.semspect.server.core.model.dossier.definition.DossierProperty;
import de.cybenix.semspect.server.core.model.dossier.definition.DossierPropertyVisitor;
import de.cybenix.semspect.server.core.model.dossier.definition.DossierValueDefinition;
import de.cybenix.semspect.server.core.model.dossier.definition.EmptyDossierProperty;
import de.cybenix.semspect.server.core.model.dossier.definition.MultiDossierProperty;
import de.cybenix.semspect.server.core.model.dossier.definition.ObjectIdDossierProperty;
import de.cybenix.semspect.server.core.model.dossier.definition.ObjectLabelDossierProperty;
import de.cybenix.semspect.server.core.model.dossier.definition.ObjectPredecessorCountDossierProperty;
import de.cybenix.semspect.server.core.model.dossier.definition.RewrittenConnectionPropertyId;
import de.cybenix.semspect.server.core.model.dossier.definition.TypeDossierProperty;
import de.cybenix.semspect.server.core.model.dossier.query.DossierEntry;
import de.cybenix.semspect.server.core.model.graph.FilteredNode;
import de.cybenix.semspect.server.core.model.graph.Link;
import de.cybenix.semspect.server.core.model.graph.Node2;
import de.cybenix.semspect.server.core.model.spec.DossierSpec;
import de.cybenix.semspect.server.core.model.propertyfilter.AndFilter;
import de.cybenix.semspect.server.core.model.propertyfilter.DefinitionSetFilter;
import de.cybenix.semspect.server.core.model.propertyfilter.EmptyFilter;
import de.cybenix.semspect.server.core.model.propertyfilter.FilterTerm;
import de.cybenix.semspect.server.core.model.propertyfilter.PropertyFilter;
import de.cybenix.semspect.server.core.model.propertyfilter.PropertyFilterVisitor;
import de.cybenix.semspect.server.core.model.propertyfilter.PropertyValueFilter;
import de.cybenix.semspect.server.core.render.DossierRenderer;
import de.cybenix.semspect.server.core.views.ViewFactory;

import java.util.Collection;
import java.util.Set;
import java.util.stream.Collectors;

public class ObjectPropertyResolver implements DossierPropertyVisitor<DossierProperty>, PropertyFilterVisitor<PropertyFilter> {
    private final DossierEntry dossier;
    private final ViewFactory valueFactory;
    private final DossierRenderer dossierRenderer;
    // set by resolveId, read when an object label of the connection is resolved
    private Target currentTarget;
    private final DossierPropertyStore propertyStore;
    private final DefinitionStore definitionSource;

    public ObjectPropertyResolver(DossierEntry dossier, ViewFactory valueFactory, DossierRenderer dossierRenderer, DossierPropertyStore propertyStore, DefinitionStore definitionSource) {
        this.dossier = dossier;
        this.valueFactory = valueFactory;
        this.dossierRenderer = dossierRenderer;
        this.propertyStore = propertyStore;
        this.definitionSource = definitionSource;
    }

    /**
     * Results are gathered into a set, so two inputs that resolve to equal properties appear once.
     */
    public Set<DossierProperty> resolveAll(Collection<DossierProperty> properties) {
        return properties.stream().map(this::visitProperty).collect(Collectors.toSet());
    }

    @Override
    public DossierProperty visitProperty(DossierProperty property) {
        return property.accept(this);
    }

    /**
     * Leaf properties carry no connection and come back as the same instance.
     */
    @Override
    public DossierProperty visitEmpty(EmptyDossierProperty empty) {
        return empty;
    }

    @Override
    public DossierProperty visitObjectId(ObjectIdDossierProperty objectId) {
        return objectId;
    }

    @Override
    public DossierProperty visitPredecessorCount(ObjectPredecessorCountDossierProperty predecessorCount) {
        return predecessorCount;
    }

    @Override
    public DossierProperty visitType(TypeDossierProperty type) {
        return type;
    }

    @Override
    public DossierProperty visitObjectLabel(ObjectLabelDossierProperty label) {
        DossierProperty property;
        // Relies on currentTarget having been set by resolveId. Before any connection id is
        // resolved it is null, and switching on a null enum throws NullPointerException. Targets
        // other than left or right object throw ServerError. The relation runs from the right
        // object (its origin node) back to the left object (its target).
        switch (currentTarget) {
            case LEFT_OBJECT:
                property = resolveLink(dossier.getTargetRelation().getTarget());
                break;
            case RIGHT_OBJECT:
                property = resolveLink(dossier.getTargetRelation().getOriginNode());
                break;
            default:
                throw new ServerError(currentTarget);
        }
        return property;
    }

    /**
     * A relation node lists the categories of its link's target node with an empty selection. Any
     * other node is cast to FilteredNode and gives a view of its node type.
     */
    private DossierProperty resolveLink(Node2 node) {
        DossierSpec<?> spec;
        if (node.isRelation()) {
            var link = node.castTo(Link.class);
            // The categories of the link's target node become the labels of the list view.
            var targets = dossierRenderer.findCategoriesOf(link.getTargetNode());
            spec = this.valueFactory.createListView(Selections.selectionOf(Conjunction.EMPTY, SelectionCollection.EMPTY), targets);
        } else {
            var filteredNode = node.castTo(FilteredNode.class);
            spec = this.valueFactory.createView(filteredNode.getNodeType());
        }

        return resolveValue(spec);
    }

    private DossierProperty resolveValue(DossierSpec<?> spec) {
        // ValueResolver turns a ListSpec into a MultiDossierProperty and returns a SingleSpec's
        // labels directly.
        return new ValueResolver(this).visit(spec);
    }

    @Override
    public DossierProperty visitModel(Dossier model) {
        return model;
    }

    @Override
    public DossierProperty visitConnectionId(ConnectionDossierPropertyId id) {
        // The target is set before the value is visited, so object labels nested in that value
        // read this connection's target; it is not reset afterwards, so later labels see the last
        // target set.
        this.currentTarget = this.propertyStore.getTarget(id);
        // The connection's stored value is resolved by this same visitor, so nested connection ids
        // and multi properties are rewritten too.
        return new RewrittenConnectionPropertyId(id.getIdentifier(), this.propertyStore.getTarget(id),
            this.propertyStore.getValue(id).accept(this), id.getImageUrl());
    }

    @Override
    public DossierProperty visitRewritten(RewrittenConnectionPropertyId rewritten) {
        return rewritten;
    }

    @Override
    public DossierProperty visitMulti(MultiDossierProperty multi) {
        // Each sub-property is resolved, and the results go into a set, where equal results merge.
        return new MultiDossierProperty(multi.getProperties().stream().map(property -> property.accept(this)).collect(Collectors.toSet()));
    }

    @Override
    public PropertyFilter visitRewritten(PropertyFilter filter) {
        // Entry point for filters: dispatches to the overload that matches the filter's concrete
        // type.
        return filter.accept(this);
    }

    @Override
    public PropertyFilter visitEmpty(EmptyFilter empty) {
        return empty;
    }

    @Override
    public PropertyFilter visitConjunction(AndFilter and) {
        var conjunction = new AndFilter();
        // Every resolved term must still be a FilterTerm, otherwise ServerError is thrown; the
        // terms are added to a new AndFilter rather than to the one given.
        and.stream().map(this::visitRewritten).map(filter -> filter.orThrow(FilterTerm.class, ServerError::new)).forEach(conjunction::add);
        return conjunction;
    }

    @Override
    public PropertyValueFilter visitValue(PropertyValueFilter valueFilter) {
        var definition = valueFilter.getDefinition();
        // The filter's property goes through the same property rewriting as resolveAll.
        var endpoints = visitProperty(definition.getProperty());
        if (!endpoints.equals(definition.getProperty())) return valueFilter;
        // The new definition is built from the original definition, the resolved property and the
        // value definition that resolveValueDefinition picks for it.
        var newDef = new DossierDefinitionDecorator(definition, endpoints, resolveValueDefinition(endpoints, definition.getValueDefinition()));
        return new PropertyValueFilter(newDef, valueFilter.getCondition());
    }

    @Override
    public DefinitionSetFilter visitDefinitionSet(DefinitionSetFilter filter) {
        // Each definition is resolved on its own, and the list keeps the original order; the
        // options are carried over unchanged.
        var definitions = filter.getDefinitions().stream().map(definition -> {
            var property = definition.getProperty().accept(this);
            if (!property.equals(definition.getProperty())) {
                return definition;
            }
            return new DossierDefinitionDecorator(definition, property, resolveValueDefinition(property, definition.getValueDefinition()));
        }).collect(Collectors.toList());
        return new DefinitionSetFilter(definitions, filter.getOptions());
    }

    /**
     * Only a rewritten connection whose target is the left or right object swaps its value
     * definition. It takes the definition of the first column whose property equals the rewritten
     * property, and throws ServerError if no column matches. For example, a LEFT_OBJECT connection
     * rewritten to a label property gets that label column's value definition, while other targets
     * and other property types keep the definition given.
     */
    private DossierValueDefinition resolveValueDefinition(DossierProperty property, DossierValueDefinition valueDefinition) {
        if (property instanceof RewrittenConnectionPropertyId rewritten) {
            if (rewritten.getTargetKind().equals(Target.LEFT_OBJECT) || rewritten.getTargetKind().equals(Target.RIGHT_OBJECT)) {
                var rewrittenProperty = rewritten.getRewrittenProperty();
                return this.definitionSource.columns().stream()
                    .filter(descriptor -> descriptor.getProperty().equals(rewrittenProperty))
                    .findFirst().orElseThrow(ServerError::new).getValueDefinition();
            } else return valueDefinition;
        } else return valueDefinition;
    }
}

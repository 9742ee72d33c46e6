/*
 * Walks a relation type and rejects any predecessors node whose filter would need a multi-column
 * query. As a relation-type visitor it goes from the root through nodes, edges and predecessors.
 * As a property-filter visitor it answers, for a filter tree, whether any part needs multiple
 * columns. Leaves end a branch, and the first offending predecessors node throws
 * ValidationException.
 */
package de.cybenix.semspect.server.core.validation;

import de.cybenix.semspect.server.core.exception.ValidationException;
import de.cybenix.semspect.server.core.model.dossier.definition.QueryParameterPartial;
import de.cybenix.semspect.server.core.model.propertyfilter.ExistsFilter;
import de.cybenix.semspect.server.core.model.propertyfilter.ParameterFilter;
import de.cybenix.semspect.server.core.model.propertyfilter.PropertyFilter;
import de.cybenix.semspect.server.core.model.propertyfilter.PropertyFilterList;
import de.cybenix.semspect.server.core.model.propertyfilter.PropertyFilterVisitor;
import de.cybenix.semspect.server.core.model.propertyfilter.ValueFilter;
import de.cybenix.semspect.server.core.model.relationtype.LeafNode;
import de.cybenix.semspect.server.core.model.relationtype.PredecessorsNode;
import de.cybenix.semspect.server.core.model.relationtype.RelationEdge;
import de.cybenix.semspect.server.core.model.relationtype.RelationNode;
import de.cybenix.semspect.server.core.model.relationtype.RelationType;
import de.cybenix.semspect.server.core.model.relationtype.RelationTypeVisitor;
import de.cybenix.semspect.server.core.serialization.VoidResult;

class MultiColumnFilterChecker implements RelationTypeVisitor<Void>, PropertyFilterVisitor<Boolean> {
	@Override
	public Void checkRoot( final RelationType relationType) {
		return relationType.getRoot().accept( this);
	}

	@Override
	public Void checkNode( final RelationNode node) {
		// Sends the node back through its own accept so that its concrete type picks the next
		// step.
		return node.accept( this);
	}

	@Override
	public Void checkLeaf( final LeafNode leaf) {
		return VoidResult.none();
	}

	@Override
	public Void checkPredecessors( final PredecessorsNode predecessors) {
		// The filter is checked before the node's edges, so an offending node fails without its
		// subtree being visited.
		if ( predecessors.getFilter().accept( this) ) {
			// predecessors uses property-filter leading to multi column query
			// is not allowed!
			throw new ValidationException( "Multi column filter on predecessor count not allowed.");
		}

		predecessors.getEdges()
		            .forEach( this::checkEdge);
		return VoidResult.none();
	}

	@Override
	public Void checkEdge( final RelationEdge edge) {
		return edge.getPredecessors().accept( this);
	}



	@Override
	public Boolean checkFilter( final PropertyFilter filter) {
		// Dispatches to the overload for the filter's concrete type.
		return filter.accept( this);
	}

	@Override
	public Boolean checkFilter( final ValueFilter filter) {
		// Value and exists filters never need multiple columns.
		return false;
	}

	@Override
	public Boolean checkFilter( final PropertyFilterList filters) {
		// True if any member needs multiple columns, and an empty list gives false. For a list
		// holding a value filter and a parameter filter with one multi-column parameter, the
		// result is true.
		return filters.stream()
		              .anyMatch( this::checkFilter);
	}

	@Override
	public Boolean checkFilter( final ExistsFilter filter) {
		return false;
	}

	@Override
	public Boolean checkFilter( final ParameterFilter filter) {
		// True as soon as one parameter reports isMultiColumn; no parameters gives false.
		return filter.getParameters()
		             .stream()
		             .anyMatch( QueryParameterPartial::isMultiColumn);
	}


}

/*
 * Relation entity with a reserved TOP_RELATION id.
 */
package de.cybenix.semspect.server.core.model;

public interface Relation extends Entity {
	Category2 TOP_RELATION = FacetFactory.ofString( "TOP_RELATION");

	default boolean isTopRelation() {
		// Compares string forms, so any id whose asString matches counts as the top relation.
		return isTopRelationName( getId().asString() );
	}


	static boolean isTopRelationName(String name) {
		return TOP_RELATION.asString().equals( name);
	}
}

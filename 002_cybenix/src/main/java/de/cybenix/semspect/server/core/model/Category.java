/*
 * Category contract combining entity, embedded definition and castability, with a shared
 * NO_CATEGORY id and two visitor entry points.
 */
package de.cybenix.semspect.server.core.model;

import de.cybenix.semspect.server.core.model.embedding.EmbeddedDefinition;
import de.cybenix.semspect.server.core.model.embedding.EmbeddedDefinitionVisitor;
import de.cybenix.utils.common.cast.Castable;

public interface Category extends EmbeddedDefinition, Entity, Castable {
	Category2 NO_CATEGORY = FacetFactory.ofString( "semspect::inNoCategory" );

	boolean isRoot();


	/**
	 * Casts through Castable.castTo, so the result for a category that is not an ExtendedCategory
	 * depends on that call.
	 */
	default ExtendedCategory asHeadCategory() {
		return castTo( ExtendedCategory.class);
	}


	boolean isDefault();


	@Override
	Category2 getId();


	<T> T accept( CategoryVisitor<T> visitor);

	<T> T accept( EmbeddedDefinitionVisitor<T> visitor);
}

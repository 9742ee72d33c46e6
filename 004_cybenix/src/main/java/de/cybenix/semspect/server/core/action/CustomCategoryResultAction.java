package de.cybenix.semspect.server.core.action;

import de.cybenix.semspect.server.core.model.datatransferobject.CustomCategoryDefinitionDTO;

/**
 * Marker type for the builder results used by CustomCategoryInitializer.
 */
public interface CustomCategoryResultAction extends Action<CustomCategoryDefinitionDTO>
{
}

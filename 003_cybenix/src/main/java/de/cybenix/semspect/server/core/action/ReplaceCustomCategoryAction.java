/*
 * Action type whose result is the custom category definition that replaces another.
 */
package de.cybenix.semspect.server.core.action;

import de.cybenix.semspect.server.core.model.datatransferobject.CustomCategoryDefinitionDTO;

public interface ReplaceCustomCategoryAction extends Action<CustomCategoryDefinitionDTO>
{
}

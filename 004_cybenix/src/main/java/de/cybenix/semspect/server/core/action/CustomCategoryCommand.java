/*
 * Action type with the same custom category result; the replace action implements it.
 */
package de.cybenix.semspect.server.core.action;

import de.cybenix.semspect.server.core.model.datatransferobject.CustomCategoryDefinitionDTO;

public interface CustomCategoryCommand extends Action<CustomCategoryDefinitionDTO>
{
}

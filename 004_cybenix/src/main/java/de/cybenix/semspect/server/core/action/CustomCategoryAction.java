/*
 * Action type whose result is a custom category definition; the update action implements it.
 */
package de.cybenix.semspect.server.core.action;

import de.cybenix.semspect.server.core.model.datatransferobject.CustomCategoryDefinitionDTO;

public interface CustomCategoryAction extends Action<CustomCategoryDefinitionDTO>
{
}

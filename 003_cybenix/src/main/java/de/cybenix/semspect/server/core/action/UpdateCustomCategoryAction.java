/*
 * Action type whose result is the updated custom category definition.
 */
package de.cybenix.semspect.server.core.action;

import de.cybenix.semspect.server.core.model.datatransferobject.CustomCategoryDefinitionDTO;

public interface UpdateCustomCategoryAction extends Action<CustomCategoryDefinitionDTO>
{

}

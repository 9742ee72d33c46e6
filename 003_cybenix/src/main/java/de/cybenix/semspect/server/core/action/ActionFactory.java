/*
 * Declares how callers get ready-to-run action objects. Two methods turn a declared custom
 * category view and a name into a CreateActionFactory. A third turns a saved exploration, its
 * optional previous parent identifier and some content text into a SavedExplorationAction.
 */
package de.cybenix.semspect.server.core.action;

import de.cybenix.semspect.server.core.model.CustomCategoryView;
import de.cybenix.semspect.server.core.model.Identifier;
import de.cybenix.semspect.server.core.model.Text;
import de.cybenix.semspect.server.core.model.datatransferobject.SavedExplorationDTO;

import javax.annotation.Nullable;

public interface ActionFactory {

    CreateActionFactory newDatabaseAction(CustomCategoryView declaredCategory, Text categoryName);


    CreateActionFactory newMigrationAction(CustomCategoryView declaredCategory, Text categoryName);


    SavedExplorationAction newExplorationAction(SavedExplorationDTO exploration,
                                                @Nullable Identifier oldParent,
                                                Text structuredContent);
}

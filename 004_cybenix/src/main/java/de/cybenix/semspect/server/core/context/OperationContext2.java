/*
 * Declares the services one database scope needs, on top of what BaseContext offers: stores for
 * dossiers, explorations, folders and custom categories, plus the relation graph, facet index,
 * revision slot and model access. Implementations only supply getters. The single default method
 * combines two of them into a scoped identifier, so that identifier always follows whatever root
 * scope and scope identifier the implementation reports. The interface itself imposes no call
 * order.
 */
package de.cybenix.semspect.server.core.context;

import de.cybenix.semspect.server.core.model.ScopedIdentifier;
import de.cybenix.semspect.server.core.model.RootScope;
import de.cybenix.semspect.server.core.model.ModelFactory;
import de.cybenix.semspect.server.core.model.datatransferobject.InfoDTO.StoreDTO.DetectDataChanges;
import de.cybenix.semspect.server.core.license2.LicenseConfig;
import de.cybenix.semspect.server.core.session.SessionManager;
import de.cybenix.semspect.server.core.storage.layered.CategoryLabeler;
import de.cybenix.semspect.server.core.relationgraph.RelationGraph;
import de.cybenix.semspect.server.core.dossierbuilder.DefinitionStore;
import de.cybenix.semspect.server.core.dossierbuilder.DossierViewService;
import de.cybenix.semspect.server.core.dossierbuilder.DossierPropertyStore;
import de.cybenix.semspect.server.core.explorations.SavedExplorationStore;
import de.cybenix.semspect.server.core.folders.FolderService;
import de.cybenix.semspect.server.core.customcategory.CustomCategoryStore;
import de.cybenix.semspect.server.core.access.ModelAccess;
import de.cybenix.semspect.server.core.versioning.RevisionSlot;
import de.cybenix.semspect.server.core.facet.FacetIndex;
import de.cybenix.semspect.server.core.registry.ServerSettings;

/**
 * Context that provides the functionality for a given database (scope)
 */
public interface OperationContext2 extends BaseContext {

  /**
   * Combines getRootScope and getScopeIdentifier into one identifier on each call; implementations only
   * need to supply those two.
   */
  default ScopedIdentifier getScopedIdentifier() {
    return ModelFactory.scopedIdentifierOf(getRootScope(), getScopeIdentifier());
  }

  /**
   * Combined with getScopeIdentifier, which is inherited from BaseContext, inside
   * getScopedIdentifier, so the two must describe the same database.
   */
  RootScope getRootScope();

  /**
   * Redeclares the BaseContext getter so callers of this interface see a LicenseConfig return
   * type.
   */
  @Override
  LicenseConfig getTemplates();

  /**
   * Redeclares the BaseContext getter in the same way, fixing SessionManager as the return type
   * seen here.
   */
  @Override
  SessionManager getResultCache();

  CategoryLabeler getCategoryLabeler();

  RelationGraph getRelationGraph();

  DefinitionStore getDefinitionStore();

  DossierViewService getDossierViewService();

  DossierPropertyStore getDossierPropertyStore();

  SavedExplorationStore getSavedExplorationStore();

  FolderService getFolderService();

  CustomCategoryStore getCustomCategoryStore();

  /**
   * The wildcard lets implementations expose model access of any type parameter, so callers of
   * this interface can only rely on what does not depend on that parameter.
   */
  ModelAccess<?> getModelAccess();

  RevisionSlot getRevisionSlot();

  DetectDataChanges getDetectDataChanges();

  FacetIndex getFacetIndex();

  ServerSettings getServerSettings();
}

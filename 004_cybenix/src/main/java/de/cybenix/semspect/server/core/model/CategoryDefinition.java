/*
 * Read-only view of a custom category definition: optional identifiers, label, description,
 * backend tree and the DTO behind them. toCategory combines the node id with the backend tree to
 * reach the category's node result.
 */
package de.cybenix.semspect.server.core.model;

import de.cybenix.semspect.server.core.error.ServerError;
import de.cybenix.semspect.server.core.model.graph.Node2;
import de.cybenix.semspect.server.core.model.datatransferobject.CustomCategoryDefinitionDTO;
import de.cybenix.semspect.server.core.model.pattern.TreeStateNode2;

import java.util.Optional;

public interface CategoryDefinition {


   Optional<Identifier> getId();

   Optional<Identifier> getDatabaseId();

   Optional<String> getLabel();

   /**
    * @return Optional: Description of custom category
    */
   Optional<String> getDescription();

   Optional<TreeStateNode2> getBackend();

   Optional<Identifier> getNodeId();

   CustomCategoryDefinitionDTO getDto();

   /**
    * Looks up getNodeId in the backend tree. If the node id, the backend or a matching node is
    * missing, it throws ServerError, so callers need all three to be present.
    */
   default Node2 toCategory() {
      final Identifier nodeId = getNodeId().orElseThrow(ServerError::new);
      return getBackend()//
         .orElseThrow(ServerError::new)
         .findNode(nodeId)//
         .orElseThrow(ServerError::new)
         .getNodeResult();
   }

}

/*
 * Exposes a custom category definition as optional fields plus its source DTO, and resolves the
 * category's node definition from a TreeLookup.
 */
package de.cybenix.semspect.server.core.model;

import de.cybenix.semspect.server.core.exception.InvalidModelException;
import de.cybenix.semspect.server.core.model.datatransferobject.CustomCategoryDefinitionDTO;
import de.cybenix.semspect.server.core.model.node.Node2;
import de.cybenix.semspect.server.core.model.treestate.TreeLookup;

import java.util.Optional;

public interface CustomCategoryView
{

    Optional<Identifier> getId();

    Optional<Identifier> getDatabaseId();

    Optional<String> getLabel();

    Optional<String> getDescription();

    Optional<TreeLookup> getResolvedDefinition();

    Optional<Identifier> getNodeId();

    CustomCategoryDefinitionDTO getDto();

    /**
     * Checks the node id before asking for the resolved lookup, so a missing id fails first; any
     * empty step throws InvalidModelException, otherwise the found node's definition is returned.
     */
    default Node2 resolveDefinition() {
        Identifier nodeId = getNodeId()
                .orElseThrow(InvalidModelException::new);


        return getResolvedDefinition()
                .orElseThrow(InvalidModelException::new)
                .findNode(nodeId)
                .orElseThrow(InvalidModelException::new)
                .getDefinition();
    }
}

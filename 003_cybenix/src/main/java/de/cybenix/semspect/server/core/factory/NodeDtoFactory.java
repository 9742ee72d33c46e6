/*
 * Holds a node id, an object id and expansion options, and turns them into a NodeDTO on demand.
 * This happens either directly through createNodeDto or through toDataTransferObject, which
 * delegates to it.
 */
package de.cybenix.semspect.server.core.factory;

import de.cybenix.semspect.server.core.model.Identifier;
import de.cybenix.semspect.server.core.model.datatransferobject.DataTransferObject;
import de.cybenix.semspect.server.core.model.datatransferobject.ExpansionOptionsDTO;
import de.cybenix.semspect.server.core.model.datatransferobject.NodeDTO;

import java.util.Collections;

import org.tinylog.Logger;

public class NodeDtoFactory implements DataTransferObjectFactory {
    private final Identifier nodeId;
    private final Identifier objectId;

    private final ExpansionOptionsDTO expansionOptions;

    NodeDtoFactory(
            Identifier nodeId,
            Identifier objectId,
            ExpansionOptionsDTO expansionOptions
    ) {
        this.nodeId = nodeId;
        this.objectId = objectId;
        this.expansionOptions = expansionOptions;
    }

    /**
     * Each call builds a new NodeDTO whose object id list has exactly one entry, the string form
     * of objectId, so objectId must be non-null.
     */
    public NodeDTO createNodeDto() {
        Logger.debug("Creating node dto for nodeId {} objectId {} and {}", nodeId, objectId, expansionOptions);
        final NodeDTO dto =
                new NodeDTO()
                        .setId(nodeId)
                        .setObjectIds(Collections.singletonList(objectId.asString()));

        dto.setExpansionOptions(this.expansionOptions);
        return dto;
    }

    @Override
    public DataTransferObject toDataTransferObject() {
        return this.createNodeDto();
    }
}

/*
 * Builds a node DTO for one node id and a single object id and attaches the given expansion
 * options; toDto returns the same result through the DtoFactory contract.
 */
package de.cybenix.semspect.server.core.mapping;

import de.cybenix.semspect.server.core.model.Identifier;
import de.cybenix.semspect.server.core.model.datatransferobject.DataTransferObject;
import de.cybenix.semspect.server.core.model.datatransferobject.ExpansionOptionsDTO;
import de.cybenix.semspect.server.core.model.datatransferobject.NodeDTO;

import java.util.Collections;

import org.tinylog.Logger;

public class NodeDtoFactory implements DtoFactory {

    private final Identifier nodeId;
    private final Identifier objectId;
	private final ExpansionOptionsDTO expansionOptions;

    NodeDtoFactory(Identifier nodeId, Identifier objectId, ExpansionOptionsDTO expansionOptions) {
        this.nodeId = nodeId;
        this.objectId = objectId;
        this.expansionOptions = expansionOptions;
    }

    /**
     * Each call builds a new NodeDTO. objectId must be non-null, because asString is called on it,
     * and it becomes the DTO's only object id.
     */
    public NodeDTO createNodeDto() {
        Logger.debug("Creating node dto for nodeId {} objectId {} and {}", nodeId, objectId, expansionOptions);

        // The object id list is an immutable singleton.
        NodeDTO result = new NodeDTO().setId(nodeId).setObjectIds(Collections.singletonList(objectId.asString()));
        result.setExpansionOptions(expansionOptions);

        return result;
    }

    @Override
    public DataTransferObject toDto() {
        // Delegates to createNodeDto so callers typed against DtoFactory get the same DTO.
        return createNodeDto();
    }
}

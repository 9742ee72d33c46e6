/*
 * Counts the entries of one filtered node through the model query and returns the number in an
 * ObjectCountDTO; each execution queries again.
 */
package de.cybenix.semspect.server.core.action;

import de.cybenix.semspect.server.core.model.datatransferobject.DataTransferObject;
import de.cybenix.semspect.server.core.model.datatransferobject.ObjectCountDTO;
import de.cybenix.semspect.server.core.model.graph.FilteredNode;
import de.cybenix.semspect.server.core.query.ModelQuery;

public class ObjectCountFetchAction implements ObjectCountAction {
    private final FilteredNode node;
    private final ModelQuery countService;

    /**
     * Package-private; instances come only from code in this package.
     */
    ObjectCountFetchAction(FilteredNode node,
            ModelQuery countService) {
        this.node = node;
        this.countService = countService;
    }

    public ObjectCountDTO countObjects() {
        return new ObjectCountDTO(this.countService.countEntries(this.node));
    }

    @Override
    public DataTransferObject execute() {
        return countObjects();
    }
}

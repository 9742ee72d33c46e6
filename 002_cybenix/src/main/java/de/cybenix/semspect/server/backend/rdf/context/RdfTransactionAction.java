/*
 * Carries the RDF connection of one service action and measures change through it. getDelta
 * subtracts the count from getTotalCount from a freshly computed total, and hasChanges is true
 * whenever that difference is non-zero.
 */
package de.cybenix.semspect.server.backend.rdf.context;

import de.cybenix.semspect.server.backend.rdf.ExplorationNode;
import de.cybenix.semspect.server.core.instance.ServiceAction;
import de.cybenix.utils.common.transaction.AccessMode;
import de.cybenix.utils.common.transaction.ActionCallback;
import de.cybenix.utils.common.transaction.ActionParameter;

public class RdfTransactionAction extends ServiceAction {

    /**
     * Package-private so that RdfLockedTask can roll this connection back or commit it.
     */
    final ExplorationNode connection;

    public RdfTransactionAction(ActionCallback<?> successHandler, AccessMode access, ExplorationNode connection, ActionParameter... params) {
        super(successHandler, access, params);
        this.connection = connection;
    }

    @Override
    public long getDelta() {
        // Example: getTotalCount 100 and computeTotalCount 103 give a delta of 3, and a drop to 97
        // gives -3, which also counts as a change.
        return connection.computeTotalCount() - getBaseCount();
    }

    @Override
    public long getBaseCount() {
        return connection.getTotalCount();
    }

    @Override
    public boolean hasChanges() {
        return getDelta() != 0;
    }
}

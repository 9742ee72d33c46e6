/*
 * Produces the transaction actions for the RDF backend. Each action opens its own connection on
 * the exploration tree service in the requested access mode and carries it inside an
 * RdfTransactionAction. Callers of the generic newAction entry point get the same typed action as
 * direct callers of createAction.
 */
package de.cybenix.semspect.server.backend.rdf.context;

import de.cybenix.semspect.server.backend.rdf.ExplorationNode;
import de.cybenix.semspect.server.backend.rdf.ExplorationTreeService;
import de.cybenix.semspect.server.core.instance.ServiceAction;
import de.cybenix.utils.common.transaction.AbstractActionFactory;
import de.cybenix.utils.common.transaction.AccessMode;
import de.cybenix.utils.common.transaction.Action;
import de.cybenix.utils.common.transaction.ActionCallback;
import de.cybenix.utils.common.transaction.ActionParameter;

class RdfActionFactory extends AbstractActionFactory {

    final ExplorationTreeService backend;

    RdfActionFactory(ExplorationTreeService backend) {
        this.backend = backend;
    }

    public ServiceAction createAction(ActionCallback<ServiceAction> successHandler, AccessMode access, ActionParameter... params) {
        // The handle returned by open is cast to ExplorationNode, so a handle of any other type
        // fails here with a ClassCastException before an action exists.
        return new RdfTransactionAction(successHandler, access, (ExplorationNode) backend.open(access), params);
    }

    @Override
    public Action newAction(ActionCallback successHandler, AccessMode access, ActionParameter[] params) {
        // Delegates so that both entry points open the connection in the same way.
        return createAction(successHandler, access, params);
    }

}
